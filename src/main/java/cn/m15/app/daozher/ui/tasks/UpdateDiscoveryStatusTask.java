/*
 * Changes a discovery's status through NetworkManager.updateDiscoveryStatus on a background thread
 * and returns the map it gives.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class UpdateDiscoveryStatusTask extends BaseAsyncTask {

	private static final String TAG = "UpdateDiscoveryStatusTask";

	public UpdateDiscoveryStatusTask(Activity activity,
			TaskResultListener listener, boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			// params[0] is parsed as an integer before the call. A non-numeric value, or a missing
			// params[1], throws, is logged, and leaves result null.
			result = NetworkManager.updateDiscoveryStatus(mActivity,
					Integer.valueOf(params[0]), params[1]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
