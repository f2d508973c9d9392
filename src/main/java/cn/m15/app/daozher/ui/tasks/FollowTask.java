/*
 * Sends a follow request for the identifier in params[0] via NetworkManager.makeFollow and returns
 * the server's map. An empty params array or a failing request is logged and produces null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class FollowTask extends BaseAsyncTask {
	private final static String TAG = "FollowTask";

	public FollowTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.makeFollow(mActivity, params[0]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
