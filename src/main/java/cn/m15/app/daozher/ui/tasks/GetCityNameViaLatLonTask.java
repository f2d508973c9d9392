/*
 * Looks up a city name from a position: params[0] and params[1] are passed as strings to
 * NetworkManager.getCityNameViaLatLon, whose map is returned. Failures, including a missing second
 * parameter, are logged and return null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetCityNameViaLatLonTask extends BaseAsyncTask {
	private final static String TAG = "GetCityNameViaLatLonTask";

	public GetCityNameViaLatLonTask(Activity activity,
			TaskResultListener listener, boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getCityNameViaLatLon(mActivity, params[0],
					params[1]);

		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}

}
