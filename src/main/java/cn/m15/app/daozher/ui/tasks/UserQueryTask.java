/*
 * Looks up users through NetworkManager.queryUser in the background and returns its map, or null
 * once an exception is logged.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class UserQueryTask extends BaseAsyncTask {

	private static final String TAG = "UserQueryTask";

	public UserQueryTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			// Needs four params. params[0] must parse as an integer; a non-numeric value or a
			// short array throws before the query runs.
			result = NetworkManager.queryUser(mActivity,
					Integer.valueOf(params[0]), params[1], params[2], params[3]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
