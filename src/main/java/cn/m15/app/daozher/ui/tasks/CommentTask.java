/*
 * Posts a comment through NetworkManager.makeComment using three string parameters, the first of
 * which must parse as an integer. The result map is returned, or null when parsing, a missing
 * parameter or the request throws.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class CommentTask extends BaseAsyncTask {
	private final static String TAG = "CommentTask";

	public CommentTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.makeComment(mActivity,
					Integer.valueOf(params[0]), params[1], params[2]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
