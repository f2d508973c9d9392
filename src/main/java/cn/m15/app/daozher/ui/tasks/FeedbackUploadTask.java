/*
 * Uploads feedback by forwarding the first three string parameters unchanged to
 * NetworkManager.uploadFeedback. Returns the response map, or null when fewer than three
 * parameters are given or the upload throws.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class FeedbackUploadTask extends BaseAsyncTask {
	private final static String TAG = "FeedbackUploadTask";

	public FeedbackUploadTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.uploadFeedback(mActivity, params[0],
					params[1], params[2]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
