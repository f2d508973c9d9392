/*
 * Sends OAuth credentials, built from the task's string parameters, to the server through
 * NetworkManager.oauthUpdate and returns its response map, or null if any step throws.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.OauthData;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class BindSinaWeiboTask extends BaseAsyncTask {
	private final static String TAG = "BindSinaWeiboTask";

	public BindSinaWeiboTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			OauthData data = new OauthData();
			data.setName("");
			data.setSecret(params[1]);
			data.setToken(params[2]);
			// params[3] must parse as an integer; otherwise the NumberFormatException is caught
			// and logged, and the task returns null instead of a map.
			data.setType(Integer.valueOf(params[3]));
			data.setUid(params[4]);
			result = NetworkManager.oauthUpdate(mActivity, data);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
