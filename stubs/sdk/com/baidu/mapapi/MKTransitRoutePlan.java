/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a transit plan; here the straight leg between its ends.
 */
package com.baidu.mapapi;

public class MKTransitRoutePlan extends MKRoute {

	MKTransitRoutePlan(GeoPoint start, GeoPoint end) {
		super(start, end);
	}
}
