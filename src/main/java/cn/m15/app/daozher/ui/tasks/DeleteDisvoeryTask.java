/*
 * Deletes one item on the server by passing the identifier in params[0] to
 * NetworkManager.deleteDiscovery. Returns the server's response map, or null if the array is empty
 * or the call throws.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class DeleteDisvoeryTask extends BaseAsyncTask {
	private final static String TAG = "DeleteDisvoeryTask";

	public DeleteDisvoeryTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.deleteDiscovery(mActivity, params[0]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
