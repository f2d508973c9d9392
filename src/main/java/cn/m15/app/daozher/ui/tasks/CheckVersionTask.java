/*
 * Asks the server through NetworkManager.checkUpgrade whether an upgrade exists, identifying the
 * device by its IMEI. It takes no parameters and returns the server's map, or null if reading the
 * IMEI or the request throws.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class CheckVersionTask extends BaseAsyncTask {
	private final static String TAG = "UserQueryTask";

	public CheckVersionTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			String imei = GeneralUtil.getImei(mActivity);
			result = NetworkManager.checkUpgrade(mActivity, imei);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
