/*
 * Unfollows in the background by sending params[0] to NetworkManager.makeUnfollow and returning
 * its map. An empty params array, or any failure of the call, is logged and gives a null result.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class UnFollowTask extends BaseAsyncTask {

	private static final String TAG = "UnFollowTask";

	public UnFollowTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.makeUnfollow(mActivity, params[0]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
