/*
 * Queries tags by passing three string parameters straight to NetworkManager.findTag on the
 * background thread. The response map is returned, and any exception, including a too-short params
 * array, gives null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class FindTagTask extends BaseAsyncTask {
	private final static String TAG = "QueryTagTask";

	public FindTagTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.findTag(mActivity, params[0], params[1],
					params[2]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
