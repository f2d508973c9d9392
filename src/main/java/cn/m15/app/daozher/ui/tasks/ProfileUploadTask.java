/*
 * Sends a profile change with NetworkManager.changeProfile from a background thread, passing
 * params[0] to params[2] in order. The map it returns is passed back unchanged; any exception is
 * logged and turns into a null result.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class ProfileUploadTask extends BaseAsyncTask {

	private static final String TAG = "RegisterTask";

	public ProfileUploadTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.changeProfile(mActivity, params[0],
					params[1], params[2]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
