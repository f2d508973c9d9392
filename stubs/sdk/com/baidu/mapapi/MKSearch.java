/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * the search service. It answers on the UI thread through its listener: POI search by name over
 * the place list places.txt beside it, reverse geocode to the nearest listed place, and routes as
 * the straight leg from start to end.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MKSearch {
	private static List<MKPoiInfo> sPlaces;
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** The listed places: city|name|address|lat|lon a line. */
	static synchronized List<MKPoiInfo> places() {
		if (sPlaces == null) {
			sPlaces = new ArrayList<MKPoiInfo>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						MKSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\\|");
					if (f.length < 5)
						continue;
					MKPoiInfo poi = new MKPoiInfo();
					poi.city = f[0];
					poi.name = f[1];
					poi.address = f[2];
					poi.pt = new GeoPoint((int) (Double.parseDouble(f[3]) * 1e6), (int) (Double.parseDouble(f[4]) * 1e6));
					sPlaces.add(poi);
				}
				in.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sPlaces;
	}

	static double metres(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1, dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** Places of the city whose name or address holds the key (the city's name gives them all). */
	public int poiSearchInCity(String city, String key) {
		final MKPoiResult result = new MKPoiResult();
		for (MKPoiInfo poi : places()) {
			boolean match = poi.name.contains(key) || poi.address.contains(key) || key.equals(poi.city);
			if (match && poi.city.equals(city)) {
				result.mPois.add(poi);
			} else if (match && result.mPois.isEmpty()) {
				MKCityListInfo other = new MKCityListInfo();
				other.city = poi.city;
				result.mCities.add(other);
			}
		}
		if (!result.mPois.isEmpty())
			result.mCities.clear();
		final int error = result.mPois.isEmpty() && result.mCities.isEmpty() ? 100 : 0;
		post(new Runnable() {
			public void run() {
				mListener.onGetPoiResult(error == 0 ? result : null, 0, error);
			}
		});
		return 0;
	}

	/** The address of the listed place nearest to the point. */
	public int reverseGeocode(final GeoPoint point) {
		MKPoiInfo nearest = null;
		for (MKPoiInfo poi : places())
			if (nearest == null || metres(point, poi.pt) < metres(point, nearest.pt))
				nearest = poi;
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = nearest.address;
		post(new Runnable() {
			public void run() {
				mListener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		post(new Runnable() {
			public void run() {
				mListener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		post(new Runnable() {
			public void run() {
				mListener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, end), 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		post(new Runnable() {
			public void run() {
				mListener.onGetTransitRouteResult(new MKTransitRouteResult(start, end), 0);
			}
		});
		return 0;
	}
}
