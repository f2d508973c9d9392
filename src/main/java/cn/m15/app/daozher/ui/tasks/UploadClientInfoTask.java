/*
 * Reports device identifiers. In the background it reads the IMEI and IMSI through GeneralUtil and
 * posts them with a fixed code string to NetworkManager.uploadClientInfo; any params passed to
 * execute are ignored.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;

import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class UploadClientInfoTask extends BaseAsyncTask {

	private static final String TAG = "UploadClientInfoTask";

	public UploadClientInfoTask(Activity activity, TaskResultListener listener,
			boolean showDialog) {
		super(activity, listener, showDialog);
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		HashMap<String, Object> result = null;
		try {
			// Both reads happen inside the try, so if either throws, nothing is uploaded and null
			// is returned after the error is logged.
			String imei = GeneralUtil.getImei(mActivity);
			String imsi = GeneralUtil.getImsi(mActivity);
			result = NetworkManager.uploadClientInfo(mActivity, imei, imsi,
					"1014");
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return result;
	}

}
