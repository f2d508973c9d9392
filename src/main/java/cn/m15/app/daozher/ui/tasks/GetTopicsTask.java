/*
 * Fetches topics for one category off the UI thread by passing three string arguments to
 * NetworkManager.getTopics and handing back the map it returns.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetTopicsTask extends BaseAsyncTask {

	private static final String TAG = "GetTopicsTask";

	public GetTopicsTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			// Params must come in the order category, start, count. With fewer than three, the
			// array access throws, the catch logs it, and result stays null.
			final String category = params[0];
			final String start = params[1];
			final String count = params[2];
			result = NetworkManager.getTopics(mActivity, category, start, count);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
