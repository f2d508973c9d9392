/*
 * Stand-in for the Baidu location SDK (package com.baidu.location), which cannot be had here:
 * the location client. While started, getLocation() answers on the UI thread with the fix that
 * the system property baidu.location ("lat,lon,address") gives, in the SDK's reply form
 * {"result":{"error":"161"},"content":{"point":{"x":lon,"y":lat},"addr":{"detail":address}}};
 * with the property unset there is no fix and no answer.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<ReceiveListener> mReceivers = new ArrayList<ReceiveListener>();
	private final List<LocationChangedListener> mChanged = new ArrayList<LocationChangedListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void setCoorType(String type) {
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		mChanged.add(listener);
	}

	public void addRecerveListener(ReceiveListener listener) {
		mReceivers.add(listener);
	}

	public int getLocation() {
		final String setting = System.getProperty("baidu.location");
		if (!mStarted || setting == null || setting.length() == 0)
			return 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String[] f = setting.split(",", 3);
				String reply;
				try {
					reply = new JSONObject().put("result", new JSONObject().put("error", "161"))
							.put("content", new JSONObject().put("point", new JSONObject().put("x", f[1]).put("y", f[0]))
									.put("addr", new JSONObject().put("detail", f.length > 2 ? f[2] : "")))
							.toString();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				for (ReceiveListener listener : new ArrayList<ReceiveListener>(mReceivers))
					listener.onReceive(reply);
				for (LocationChangedListener listener : new ArrayList<LocationChangedListener>(mChanged))
					listener.onLocationChanged();
			}
		});
		return 0;
	}
}
