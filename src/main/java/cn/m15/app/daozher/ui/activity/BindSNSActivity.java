/*
 * Lets the user bind or unbind a Sina Weibo account by tapping one image, which doubles as a
 * checkbox showing the bound state. Whether an account is bound is decided each time by whether a
 * stored Weibo user id is non-empty. Binding hands off to the WeiboOAuth singleton. Unbinding asks
 * for confirmation, then runs BindSinaWeiboTask with the stored credentials, and clears the local
 * Weibo info only when the task reports success. The checkbox image is refreshed in onStart and
 * onActivityResult so it matches the stored state after returning from the login flow.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.WeiboOAuth;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.BindSinaWeiboTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

public class BindSNSActivity extends Activity{

	private NavigationBar mNavigationBar;
	private ImageView mImageView;
	private Activity mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_sns);
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar); 
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.me, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "BindSNSActivity", "FanHui");
				finish();
			}
		});
		mNavigationBar.setRightButtonGone();
		
		mImageView = (ImageView) findViewById(R.id.sina_image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored id is read at tap time, so a bind or unbind done since the screen
				// opened is seen here.
				String userId = GeneralUtil.loadWeiboUserId(mContext);
				if(TextUtils.isEmpty(userId))
				{
					//未登录，进行登录
					WeiboOAuth weibo = WeiboOAuth.getInstance();
					weibo.requestAccessToken(mContext, 2);
					MobclickAgent.onEvent(mContext, "BindSNSActivity", "BangDing");
				}
				else
				{
					//已经登录，需要解除绑定
					MobclickAgent.onEvent(mContext, "BindSNSActivity", "QuXiaoBangDing");
					showExitBind();
				}
			}
		});
	}
	
	private void showExitBind()
	{
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				MobclickAgent.onEvent(mContext, "BindSNSActivity", "QueRenQuXiaoBangDing");
				String userName = GeneralUtil.loadWeiboUserName(mContext);
				String userSecret = GeneralUtil.loadWeiboUserSecret(mContext);
				String userKey = GeneralUtil.loadWeiboUserKey(mContext);
				
				// Task arguments in order: user name, secret, key, the string "1" and an empty
				// string. The credentials are read from storage at confirm time.
				new BindSinaWeiboTask(mContext, exitBindTaskResultListener, false).execute(new String[]{userName, userSecret, userKey, String.valueOf(1), ""});
			}
		};
		
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
		{
			// Empty handler: the dialog closes on its own and nothing is changed.
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		};
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.exit_weibo_title)
			.setMessage(R.string.exit_weibo_message)
			.setPositiveButton(android.R.string.ok, okListener)
			.setNegativeButton(android.R.string.cancel, cancelListener)
			.show();
	}
	
	BaseAsyncTask.TaskResultListener exitBindTaskResultListener = 
		new BaseAsyncTask.TaskResultListener()
	{
		public void onTaskResult(boolean success,
				HashMap<String, Object> result) 
		{
			// On failure nothing happens, so the stored info and the open checkbox stay as they
			// were.
			if(success)
			{
				Toast.makeText(mContext, R.string.exit_weibo_sucess, Toast.LENGTH_LONG).show();
				MyInfoInstance.getInstance().clearWeiboInfo(mContext);
				mImageView.setBackgroundResource(R.drawable.checkbox_close);			
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs after any returned activity, whatever the request or result code, and resyncs
		// the checkbox with the stored id.
		String id = GeneralUtil.loadWeiboUserId(mContext);
		if(!TextUtils.isEmpty(id))
		{
			mImageView.setBackgroundResource(R.drawable.checkbox_open);
		}
		else
		{
			mImageView.setBackgroundResource(R.drawable.checkbox_close);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Same check as onActivityResult, so the image is right on first show and on each return
		// to this screen.
		String id = GeneralUtil.loadWeiboUserId(mContext);
		if(!TextUtils.isEmpty(id))
		{
			mImageView.setBackgroundResource(R.drawable.checkbox_open);
		}
		else
		{
			mImageView.setBackgroundResource(R.drawable.checkbox_close);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return true;
	}
	
}
