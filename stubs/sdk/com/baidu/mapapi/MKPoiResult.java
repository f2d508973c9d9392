/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a POI search result: the places found in the city, or else the other cities with matches.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	final ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();
	final ArrayList<MKCityListInfo> mCities = new ArrayList<MKCityListInfo>();

	public int getNumPois() {
		return mPois.size();
	}

	public int getCurrentNumPois() {
		return mPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}

	public int getCityListNum() {
		return mCities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return mCities.get(index);
	}
}
