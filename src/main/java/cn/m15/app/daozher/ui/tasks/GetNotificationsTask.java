/*
 * Loads notifications via NetworkManager.getNotifications, parsing params[0] and params[1] as
 * integers first. Non-numeric input throws NumberFormatException, which is logged under TAG and
 * turns the result into null rather than propagating.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetNotificationsTask extends BaseAsyncTask {

	public static final String TAG = "GetNotificationsTask";

	public GetNotificationsTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getNotifications(mActivity,
					Integer.parseInt(params[0]), Integer.parseInt(params[1]));
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}

}
