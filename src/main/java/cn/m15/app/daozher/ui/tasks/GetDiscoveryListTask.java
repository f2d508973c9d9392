/*
 * Loads a list of items via NetworkManager.getDiscoveries from five parameters. The first three go
 * through as strings and the last two are parsed as integers. A parse failure or a missing
 * parameter is logged and returns null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetDiscoveryListTask extends BaseAsyncTask {
	private final static String TAG = "GetDiscoveryListTask";

	public GetDiscoveryListTask(Activity activity,
			TaskResultListener listener, boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getDiscoveries(mActivity, params[0],
					params[1], params[2], Integer.parseInt(params[3]),
					Integer.parseInt(params[4]));
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
