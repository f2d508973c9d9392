/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * one route: here the straight leg between its ends.
 */
package com.baidu.mapapi;

public class MKRoute {
	final GeoPoint mStart, mEnd;

	MKRoute(GeoPoint start, GeoPoint end) {
		mStart = start;
		mEnd = end;
	}
}
