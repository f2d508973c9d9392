/*
 * Lets the user type a message and share a discovery with their fans; the discovery id comes from
 * the launching intent's "discoveryId" extra. onCreate sets up the navigation bar. The left button
 * logs an analytics event and closes the screen. The right button starts a ShareToFansTask with
 * the id and the typed text. The task reports back through shareResultListener, which shows a
 * toast and closes the screen only on success.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.ShareToFansTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

public class EditShareMessageActivity  extends Activity {
	private EditText editDetail; //描述信息
	private int mDiscoveryId;
	private NavigationBar mNavigationBar;
	public Activity mContext = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_sharemessage_activity);
		editDetail = (EditText) findViewById(R.id.edit_detail);
		editDetail.setHint(R.string.share_message_hint);
		// -1 marks a missing extra; the done button then does nothing, so the screen can only be
		// left with cancel.
		mDiscoveryId = getIntent().getIntExtra("discoveryId", -1);
		
		// Use the top bar
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.cancel, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "EditShareMessageActivity", "FanHui");
				finish();
			}
		});
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.done, -1);
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mDiscoveryId != -1) {
					MobclickAgent.onEvent(mContext, "EditShareMessageActivity", "QueRen");
					// The text is not checked for emptiness, so an empty message is sent as it is.
					String shareMessage = editDetail.getText().toString();
					// The id is passed as its decimal string, so 42 becomes "42", followed by the
					// message.
					new ShareToFansTask(mContext, shareResultListener, true).execute(String.valueOf(mDiscoveryId), shareMessage);
				}
			}
		});
		
	}
	
	/**
	 * This is a field initializer, so the listener exists before onCreate runs and before any
	 * click can start the task.
	 */
	BaseAsyncTask.TaskResultListener shareResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			// On failure no message is shown and the activity stays open, so the user can press
			// done again.
			if (success) {
				Toast.makeText(mContext, R.string.share_sucess, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
	
	@Override
    public boolean onSearchRequested() {
        return true;
    }
	
}
