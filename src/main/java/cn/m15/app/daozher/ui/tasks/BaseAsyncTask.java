/*
 * Subclasses supply doInBackground. This class shows a progress dialog in onPreExecute and
 * dismisses it in onPostExecute. It then reports each completed run to mListener once.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.ErrorCode;

import java.util.HashMap;

/**
 * Base of the network tasks: runs doInBackground off the UI thread, shows an optional progress
 * dialog and hands the result map to the listener. Success means a result whose "return" is 0; a
 * non-zero return is toasted with the text ErrorCode gives for it.
 */
public abstract class BaseAsyncTask extends AsyncTask<String, Void, HashMap<String, Object>> {
	private static final String TAG = "BaseAsyncTask";

	protected Activity mActivity;
	protected TaskResultListener mListener;
	protected boolean mShowProgress;
	protected ProgressDialog mProgress;

	public interface TaskResultListener {
		public void onTaskResult(boolean success, HashMap<String, Object> result);
	}

	public BaseAsyncTask(Activity activity, TaskResultListener listener, boolean showProgress) {
		mActivity = activity;
		mListener = listener;
		mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			// Inside the tab host the dialog is built on the parent's context.
			Activity host = mActivity.getParent() == null ? mActivity : mActivity.getParent();
			mProgress = new ProgressDialog(host);
			mProgress.setMessage(host.getString(R.string.processing));
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, and a cancelled AsyncTask skips
					// onPostExecute, so the listener is not called then.
					cancel(true);
				}
			});
			mProgress.show();
		}
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		// Dismissing a dialog whose window is no longer attached throws IllegalArgumentException;
		// that is only logged.
		try {
			if (mProgress != null)
				mProgress.cancel();
		} catch (IllegalArgumentException e) {
			MyLog.e(TAG, "Got Exception", e);
		}
		// A null or empty map reports failure with null and shows no toast.
		if (result == null || result.isEmpty()) {
			mListener.onTaskResult(false, null);
			return;
		}
		// A non-empty map must carry an Integer under "return"; a missing key throws
		// NullPointerException here.
		int ret = ((Integer) result.get("return")).intValue();
		if (ret != 0) {
			int text = ErrorCode.getErrorString(ret);
			// When ErrorCode has no text for a code it returns 0, and the toast falls back to
			// unknown_error.
			Toast.makeText(mActivity, text != 0 ? text : R.string.unknown_error, Toast.LENGTH_SHORT).show();
		}
		mListener.onTaskResult(ret == 0, result);
	}
}
