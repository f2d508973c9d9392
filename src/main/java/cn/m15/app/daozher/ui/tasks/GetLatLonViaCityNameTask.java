/*
 * Looks up coordinates for the city name in params[0] by calling
 * NetworkManager.getLatLonViaCityName on the background thread. Returns that map, or null when the
 * lookup or the argument access throws.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetLatLonViaCityNameTask extends BaseAsyncTask {
	private final static String TAG = "GetLatLonViaCityNameTask";

	public GetLatLonViaCityNameTask(Activity activity,
			TaskResultListener listener, boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getLatLonViaCityName(mActivity, params[0]);

		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}

}
