/*
 * Runs NetworkManager.queryTag with the first two params in the background and returns its map.
 * Fewer than two params, or any error in the call, is logged and produces a null result.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class QueryTagTask extends BaseAsyncTask {

	private static final String TAG = "QueryTagTask";

	public QueryTagTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.queryTag(mActivity, params[0], params[1]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
