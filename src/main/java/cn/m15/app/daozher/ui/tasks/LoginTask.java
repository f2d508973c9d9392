/*
 * Runs NetworkManager.doLogin with params[0] and params[1] in the background and returns the map
 * it gives. Any exception, including one from passing too few params, is logged and yields null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class LoginTask extends BaseAsyncTask {

	private static final String TAG = "LoginTask";

	public LoginTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.doLogin(mActivity, params[0], params[1]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
