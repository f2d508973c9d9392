/*
 * Shares a note in the background through NetworkManager.shareNote, giving it params[0] and
 * params[1] in that order. The call's map is returned as it is; any exception is logged and the
 * result becomes null.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class ShareNoteTask extends BaseAsyncTask {

	private static final String TAG = "ShareWebTask";

	public ShareNoteTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			result = NetworkManager.shareNote(mActivity, params[0], params[1]);
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
