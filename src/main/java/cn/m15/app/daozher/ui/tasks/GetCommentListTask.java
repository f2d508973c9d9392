/*
 * Fetches a list of comments by parsing three parameters as integers and passing them to
 * NetworkManager.getComments. A non-numeric parameter such as "abc" throws NumberFormatException,
 * which is logged and turns the result into null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class GetCommentListTask extends BaseAsyncTask {
	private final static String TAG = "GetCommentListTask";

	public GetCommentListTask(Activity activity, TaskResultListener listener,
			boolean showProgress) {
		super(activity, listener, showProgress);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.getComments(mActivity,
					Integer.parseInt(params[0]), Integer.parseInt(params[1]),
					Integer.parseInt(params[2]));
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			result = null;
		}
		return result;
	}
}
