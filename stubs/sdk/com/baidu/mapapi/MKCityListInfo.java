/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a city that holds matches of a POI search.
 */
package com.baidu.mapapi;

public class MKCityListInfo {
	public String city;
}
