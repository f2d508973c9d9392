/*
 * Retrieves topic titles by forwarding three string parameters to NetworkManager.getTopicTitles on
 * the background thread. Returns the server's map, or null after logging any exception, including
 * a short params array.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetTopicTitlesTask extends BaseAsyncTask {
	private final static String TAG = "GetTopicTitlesTask";

	public GetTopicTitlesTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getTopicTitles(mActivity, params[0],
					params[1], params[2]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;

		}
		return result;
	}
}
