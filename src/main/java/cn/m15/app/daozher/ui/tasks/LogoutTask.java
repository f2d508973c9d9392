/*
 * Calls NetworkManager.doLogout for the held activity in the background and ignores any params
 * passed to execute. The map the call returns is passed back as the result; if the call throws,
 * the error is logged and null is returned.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class LogoutTask extends BaseAsyncTask {

	private static final String TAG = "LogoutTask";

	public LogoutTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.doLogout(mActivity);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
