/*
 * Gets a location fix, optionally behind a cancelable progress dialog. onPreExecute registers the
 * shared MyLocation instance. doInBackground polls it each second for up to 15 seconds for a GPS
 * result and stores its last known location under "location". onPostExecute closes the dialog,
 * reports to the listener and unregisters. A cancelled AsyncTask skips onPostExecute, so the
 * dialog's cancel handler unregisters MyLocation itself.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.activity.MyLocation;

import java.util.HashMap;

/**
 * Performs a single GPS location fix with a timeout.
 */
public class GetLocationAsyncTask extends
		AsyncTask<String, Void, HashMap<String, Object>> {
	private static final String TAG = "GetLocationAsyncTask";

	/**
	 * isLocHit is read from hasGPSResult when the task ends. False means the wait timed out, and
	 * the map then holds whatever location MyLocation last knew.
	 */
	public interface GetLocationTaskResultListener {
		public void onTaskResult(boolean isLocHit,
				HashMap<String, Object> resultMap);
	}

	protected ProgressDialog mProgress;

	protected GetLocationTaskResultListener mListener;

	protected boolean mShowProgress = false;

	protected Activity mActivity = null;

	public GetLocationAsyncTask(Activity activity,
			GetLocationTaskResultListener listener, boolean showProgress) {
		mActivity = activity;
		mListener = listener;
		mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			// Spawn a dialog allowing the user to cancel the task.
			if (mActivity.getParent() == null) {
				// Uses the activity itself when it has no parent. A child activity embedded in a
				// parent gets the dialog and its message from the parent instead.
				mProgress = new ProgressDialog(mActivity);
				mProgress.setMessage(mActivity
						.getString(R.string.gps_processing));
			} else {
				mProgress = new ProgressDialog(mActivity.getParent());
				mProgress.setMessage(mActivity.getParent().getString(
						R.string.gps_processing));
			}

			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the sleeping worker, and onPostExecute will not run
					// after cancellation, so MyLocation is unregistered here instead.
					GetLocationAsyncTask.this.cancel(true);
					MyLocation.getInstance(mActivity).unRegister();
				}
			});
			mProgress.show();
		}
		
		MyLog.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		MyLog.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		MyLocation.getInstance(mActivity).register();
		MyLog.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		MyLog.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... params) {
		// Wait up to 15 seconds for a GPS fix.
		HashMap<String, Object> res = null;
		try {
			res = new HashMap<String, Object>();
			long startGpsTime = System.currentTimeMillis();
			// Checks once per second. The 15000 ms budget is measured from the loop start, so the
			// loop makes about 15 sleeps before giving up without a fix.
			while ( !MyLocation.getInstance(mActivity).hasGPSResult()
					&& System.currentTimeMillis() - startGpsTime < 15000) {
				MyLog.d(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$: " + System.currentTimeMillis());
				Thread.sleep(1000);
			}
			MyLocationEntity abc = MyLocation.getInstance(mActivity).getLastKnownLocation();
			MyLog.d(TAG, "MyLocation.getInstance(mActivity).hasGPSResult:" + 
					MyLocation.getInstance(mActivity).hasGPSResult());
			MyLog.d(TAG, "abc.getLat():" + abc.getLat());
			MyLog.d(TAG, "abc.getLon():" + abc.getLon());
			MyLog.d(TAG, "abc.getAdd():" + abc.getAdd());
			res.put("location", MyLocation.getInstance(mActivity)
					.getLastKnownLocation());			
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
			res = null;
		}
		return res;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		try {
			if (mProgress != null) {
				mProgress.cancel();
			}
		} catch (IllegalArgumentException e) {
			MyLog.e(TAG, "Got Exception", e);
		}

		if (MyLocation.getInstance(mActivity).hasGPSResult()) {
			mListener.onTaskResult(true, result);
		} else {
			mListener.onTaskResult(false, result);
		}
		MyLocation.getInstance(mActivity).unRegister();
	}

}
