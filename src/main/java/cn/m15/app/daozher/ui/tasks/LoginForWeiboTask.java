/*
 * Logs in through an OAuth identity. The five string params are packed into an OauthData and sent
 * with NetworkManager.oauthLogin off the UI thread; the task returns its result map, or null on
 * any failure.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.OauthData;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class LoginForWeiboTask extends BaseAsyncTask {

	private static final String TAG = "LoginForWeiboTask";

	public LoginForWeiboTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
    protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			final OauthData data = new OauthData();
			data.setName(params[0]);
			data.setSecret(params[1]);
			data.setToken(params[2]);
			// params[3] must parse as an integer. A non-numeric or null value throws, is logged,
			// and leaves result null, so oauthLogin is never called.
			data.setType(Integer.valueOf(params[3]));
			data.setUid(params[4]);
			result = NetworkManager.oauthLogin(mActivity, data);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
    }
}
