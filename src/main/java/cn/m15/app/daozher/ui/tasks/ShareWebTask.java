/*
 * Shares a web item in the background by passing params[0] and params[1] to
 * NetworkManager.shareWeb. The returned map goes straight back; fewer than two params or any
 * exception is logged and gives null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class ShareWebTask extends BaseAsyncTask {

	private static final String TAG = "ShareWebTask";

	public ShareWebTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.shareWeb(mActivity, params[0], params[1]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
