/*
 * Queries OAuth state through NetworkManager.oauthQuery in the background. It needs no params and
 * returns the map the call gives; on any exception it logs the error and returns null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class QueryOAuthTask extends BaseAsyncTask {

	private static final String TAG = "QueryOAuthTask";

	public QueryOAuthTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.oauthQuery(mActivity);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
