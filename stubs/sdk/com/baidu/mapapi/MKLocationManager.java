/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * live location. It reports the fix that the system property baidu.location ("lat,lon,address")
 * gives, on the UI thread, once per request; with the property unset there is no fix.
 */
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();

	/** The fix the setting gives, or null. */
	static Location fix() {
		String setting = System.getProperty("baidu.location");
		if (setting == null || setting.length() == 0)
			return null;
		String[] parts = setting.split(",");
		Location location = new Location("baidu");
		location.setLatitude(Double.parseDouble(parts[0]));
		location.setLongitude(Double.parseDouble(parts[1]));
		return location;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		mListeners.add(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Location location = fix();
				if (location != null && mListeners.contains(listener))
					listener.onLocationChanged(location);
			}
		});
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}
}
