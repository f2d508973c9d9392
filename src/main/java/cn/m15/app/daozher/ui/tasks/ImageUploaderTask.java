/*
 * Uploads one bitmap through NetworkManager.uploadImage on a background thread, with an optional
 * cancelable progress dialog while it runs. onPreExecute builds and shows the dialog on the UI
 * thread, doInBackground performs the upload, and onPostExecute closes the dialog and reports to
 * the listener. A map counts as success only when its "return" entry equals 0. A null or empty map
 * is reported as failure with no data.
 */
package cn.m15.app.daozher.ui.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;

import java.util.HashMap;

public class ImageUploaderTask extends
        AsyncTask<Object, Void, HashMap<String, Object>> {

    private final static String TAG = "ImageUploaderTask";

    protected Activity mActivity;
    protected boolean mShowProgress;
    protected UploadImageTaskResultListener mListener;

    protected ProgressDialog mProgress;

    /**
     * Receives the outcome once the upload finishes: a success flag, plus the raw response map or
     * null.
     */
    public interface UploadImageTaskResultListener {
        public void onTaskResult(boolean success,
                HashMap<String, Object> attrsMap);
    }

    public ImageUploaderTask(Activity activiey,
            UploadImageTaskResultListener listener, boolean showProgress) {
        mActivity = activiey;
        mListener = listener;
        mShowProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress) {
            // When this activity is nested in a parent activity, the dialog and its message string
            // are taken from the parent instead.
            if (mActivity.getParent() == null) {
                mProgress = new ProgressDialog(mActivity);
                mProgress.setMessage(mActivity
                        .getString(R.string.processing));
            } else {
                mProgress = new ProgressDialog(mActivity.getParent());
                mProgress.setMessage(mActivity.getParent().getString(
                        R.string.processing));
            }
            // Cancelling the dialog, for example with the back key, calls cancel(true), which may
            // interrupt the upload thread. AsyncTask then skips onPostExecute, so the listener is
            // not called.
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mProgress.show();
        }
    }

    @Override
    protected HashMap<String, Object> doInBackground(Object... parameters) {
        HashMap<String, Object> result = null;
        try {
            // parameters[0] must be a String and parameters[1] a Bitmap. A wrong type or a short
            // array throws inside the try, is logged, and yields a null result.
            result = NetworkManager.uploadImage(mActivity, (String) parameters[0],
                    (Bitmap) parameters[1]);
        } catch (Exception e) {
            MyLog.e(TAG, "", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        try {
            // mProgress is null when no progress was requested. Closing a dialog whose window is
            // already gone can throw IllegalArgumentException, which is caught so the listener is
            // still called.
            if (mProgress != null)
                mProgress.cancel();
        } catch (IllegalArgumentException e) {
            MyLog.e(TAG, "Got Exception", e);
        }
        // Example: {return=0, ...} gives onTaskResult(true, map), {return=3} gives false with the
        // map, and a null or empty map gives false with null.
        if (result != null && !result.isEmpty()) {
            mListener.onTaskResult(
                    ((Integer) result.get("return")).intValue() == 0, result);
        } else {
            mListener.onTaskResult(false, null);
        }
    }
}
