/*
 * Submits a new discovery by forwarding ten string params to NetworkManager.newDiscovery in the
 * background, returning its map, or null after logging any exception.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class NewDiscoveryDataUploadTask extends BaseAsyncTask {

	private static final String TAG = "NewDiscoveryDataUploadTask";

	public NewDiscoveryDataUploadTask(Activity activity,
			TaskResultListener listener, boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			// At least ten params are needed, in the order newDiscovery takes them. params[1] and
			// params[9] are parsed as integers, so a non-numeric value in either throws and ends
			// with a null result.
			result = NetworkManager.newDiscovery(mActivity, params[0],
					Integer.valueOf(params[1]), params[2], params[3], params[4],
					params[5], params[6], params[7], params[8],
					Integer.valueOf(params[9]));
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
