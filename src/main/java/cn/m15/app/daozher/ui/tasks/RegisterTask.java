/*
 * Registers an account in the background by passing params[0] to params[2] to
 * NetworkManager.doRegister, with both trailing arguments set to null. The returned map is passed
 * back; any exception is logged and gives null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class RegisterTask extends BaseAsyncTask {

	private static final String TAG = "RegisterTask";

	public RegisterTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.doRegister(mActivity, params[0], params[1],
					params[2], null, null);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
