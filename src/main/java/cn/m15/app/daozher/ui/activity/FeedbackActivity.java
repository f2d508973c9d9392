/*
 * Collects free-text feedback and uploads it with FeedbackUploadTask, together with a fixed "1014"
 * argument and the user's email from MyInfoInstance. The send button starts the upload only when
 * some text was typed. The result comes back through feedbackResultListener, which closes the
 * screen on success and otherwise shows an HTTP error toast. The back button logs an event and
 * finishes.
 */
package cn.m15.app.daozher.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.FeedbackUploadTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity {

	private NavigationBar mNavigationBar;
	private EditText feedbackEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback);
		feedbackEditText = (EditText) findViewById(R.id.feedback_edit);
		
		// Use the top bar
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.me, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "FeedbackActivity", "FanHui");
				finish();
			}
		});
		
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.send, -1);
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String feedbackString = feedbackEditText.getText().toString();
				// TextUtils.isEmpty only rejects null or zero-length text, so a message made only
				// of spaces is still uploaded.
				if (!TextUtils.isEmpty(feedbackString)) {
					new FeedbackUploadTask(mActivity, feedbackResultListener, true).execute("1014",  
							MyInfoInstance.getInstance().getUserEmail(mActivity), feedbackString);
				}
				// This event is logged on every press, including presses with empty text that
				// start no upload.
				MobclickAgent.onEvent(mActivity, "FeedbackActivity", "QueRen");
			}
		});

	}

	BaseAsyncTask.TaskResultListener feedbackResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				Toast.makeText(mActivity, R.string.feedback_sucess, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(mActivity, R.string.error_http, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Returning true without calling super keeps the default search handling from starting on this
	 * screen.
	 */
	@Override
    public boolean onSearchRequested() {
        return true;
    }
}
