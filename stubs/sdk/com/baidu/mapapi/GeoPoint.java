/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a point in microdegrees (E6).
 */
package com.baidu.mapapi;

public class GeoPoint {
	private final int mLatitudeE6, mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	@Override
	public String toString() {
		return mLatitudeE6 + "," + mLongitudeE6;
	}
}
