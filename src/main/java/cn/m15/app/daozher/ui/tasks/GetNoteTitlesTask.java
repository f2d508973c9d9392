/*
 * Retrieves titles by passing four string parameters as they are to NetworkManager.getNoteTitle on
 * the background thread. The server's map is returned, or null if any exception, such as a missing
 * parameter, occurs.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetNoteTitlesTask extends BaseAsyncTask {
	private final static String TAG = "GetNoteTitlesTask";

	public GetNoteTitlesTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getNoteTitle(mActivity, params[0],
					params[1], params[2], params[3]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;

		}

		return result;
	}

}
