/*
 * Collects an email and password, runs a LoginTask with them, and on success saves the returned
 * profile in the MyInfoInstance singleton before starting three follow-up tasks and a location
 * lookup. The Weibo binding query is the one whose callback closes the screen. It saves any type-1
 * binding, then sets RESULT_OK and finishes. The caller therefore sees success only after that
 * query returns. The follow-list query updates the same singleton separately and may finish after
 * the activity is gone. A shared text watcher makes the Done button clickable only while both
 * fields are non-empty, and the forget-password link opens a web page in the browser.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.OauthData;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.LoginTask;
import cn.m15.app.daozher.ui.tasks.QueryOAuthTask;
import cn.m15.app.daozher.ui.tasks.UploadClientInfoTask;
import cn.m15.app.daozher.ui.tasks.UserQueryTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";

	/**
	 * Refreshed by the watcher on every edit and again when Done is tapped; the email stored with
	 * the user info after login comes from here, not from the server response.
	 */
	private String mEmail; // 邮箱
	private String mPassword; // 密码

	private EditText mEmailEditText;
	private EditText mPasswordEdidText;

	private TextView mForgetPassword; // 忘记密码

	// 导航条
	private NavigationBar mNavigationBar;
	/**
	 * Lets the anonymous listeners below pass the activity as a Context.
	 */
	private Activity mContext = this;
	private String HOST_FORGET_URL = "http://admin.service.example/admin/admin_forget_pas.php?lang=cn"; // 正式服务器忘记密码
	private String HOST_SAND_BOX_FORGET_URL = "http://t-admin.service.example/admin/admin_forget_pas.php?lang=cn"; // 沙箱模式忘记密码
	/**
	 * Opened by the forget-password link; set once in onCreate from one of the two URLs above.
	 */
	private String forgetUrl;

	BaseAsyncTask.TaskResultListener loginTaskResultListener = new BaseAsyncTask.TaskResultListener() {

		// 登陆完成后
		@Override
		public void onTaskResult(boolean isLogin,
				HashMap<String, Object> resultMap) {
			// On failure nothing happens, so the form stays as it was and the user can tap Done
			// again.
			if (isLogin) {

				// A key missing from resultMap gives null, which is passed on to setUserInfo
				// unchanged.
				String reuid = (String) resultMap.get("uid");
				String reseesion = (String) resultMap.get("session");
				String username = (String) resultMap.get("username");
				String avatarid = (String) resultMap.get("avatar");
				String address = (String) resultMap.get("address");
				String invite = (String) resultMap.get("invite");
				String medal = (String) resultMap.get("medal");

				// 保存用户信息
				MyInfoInstance.getInstance().setUserInfo(mContext, reuid,
						reseesion, username, avatarid, address, invite, mEmail,
						medal);

				// 查询微博绑定信息
				new QueryOAuthTask(mContext, queryOAuthTaskResultListener,
						false).execute((String[]) null);

				// 上传用户信息
				new UploadClientInfoTask(mContext, nothingListener, false)
						.execute((String[]) null);

				// 更新follow和follower信息
				new UserQueryTask(LoginActivity.this, getUserData, false)
						.execute(new String[] { reuid, "", "", "follow" });

				// 提示用户登陆成功
				Toast.makeText(mActivity,
						getString(R.string.login_success, username),
						Toast.LENGTH_SHORT).show();

				// 获得经纬度
				MyLocation.getInstance(mContext).getLastKnownLocation();

			}
		}
	};

	/**
	 * Used for UploadClientInfoTask, whose outcome is ignored.
	 */
	BaseAsyncTask.TaskResultListener nothingListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean param,
				HashMap<String, Object> resultMap) {

		}

	};

	// 获取微博绑定信息的回调
	BaseAsyncTask.TaskResultListener queryOAuthTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		// setResult and finish run whether or not the query succeeded, so a failed binding lookup
		// still ends the screen with RESULT_OK.
		@Override
		public void onTaskResult(boolean param,
				HashMap<String, Object> resultMap) {

			// 查询微博绑定信息，type为1的是新浪微博
			if (param) {
				// On success the task must store a non-null list under "oauth", because size() is
				// called on it directly.
				ArrayList<OauthData> oauthDataList = (ArrayList<OauthData>) resultMap
						.get("oauth");
				int count = oauthDataList.size();
				// An empty list skips the loop, so no Weibo info is written.
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						OauthData oauthData = oauthDataList.get(i);
						// Every entry with type 1 is passed to setWeiboUserInfo in list order;
						// other types are skipped.
						if (oauthData.getType() == 1) {
							MyInfoInstance.getInstance()
									.setWeiboUserInfo(
											mContext,
											oauthData.getUid(),
											oauthData.getToken(),
											oauthData.getSecret(),
											oauthData.getName());
						}
					}
				}
			}

			// This is the only place RESULT_OK is set, and LoginOrRegisterActivity finishes itself
			// when it receives that code.
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		// 判断默认跳转url
		if ("http://api.service.example".equals("http://api.service.example")) {
			forgetUrl = HOST_FORGET_URL;
		} else {
			forgetUrl = HOST_SAND_BOX_FORGET_URL;
		}

		// 获得邮箱编辑框实例
		mEmailEditText = (EditText) findViewById(R.id.email);
		// 获得密码编辑框实例
		mPasswordEdidText = (EditText) findViewById(R.id.password);

		mForgetPassword = (TextView) findViewById(R.id.forget_passwrod);

		// 绑定输入变化的监听器
		mEmailEditText.addTextChangedListener(textWatcher);
		// Both fields share one watcher, which rereads both fields on every change.
		mPasswordEdidText.addTextChangedListener(textWatcher);

		// 导航条
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK,
				R.string.me_login_or_signup, -1);
		// Until the first edit the watcher has not run, so the button's clickable state is
		// whatever NavigationBar starts with.
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.done, -1);

		// 监听事件
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "LoginActivity", "FanHui");
				// Back sets no result, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(mContext, "LoginActivity", "WanCheng");

				// The fields are reread at tap time, so the values sent are exactly what is on
				// screen.
				mEmail = mEmailEditText.getText().toString();
				mPassword = mPasswordEdidText.getText().toString();
				new LoginTask(mContext, loginTaskResultListener, true)
						.execute(new String[] { mEmail, mPassword });
			}
		});

		// 重置密码
		mForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(mContext, "LoginActivity", "WangJiMiMa");
				// ACTION_VIEW hands the page to whatever app handles the URL, and the login form
				// stays underneath.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(forgetUrl));
				startActivity(intent);
			}
		});
	}

	// 监听密码和邮箱输入框的变化
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mEmail = mEmailEditText.getText().toString();
			mPassword = mPasswordEdidText.getText().toString();
			// TextUtils.isEmpty treats null and "" as empty, so a field holding only spaces counts
			// as filled.
			if (!TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mPassword)) {
				// The same style is set in both branches; only the clickable call differs.
				mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY,
						R.string.done, -1);
				mNavigationBar.setRightButtonClick();
			} else {
				mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY,
						R.string.done, -1);
				mNavigationBar.setRightButtonUnClick();
			}
		}

	};

	@Override
	public boolean onSearchRequested() {
		// Returning true without starting a search swallows the search key on this screen.
		return true;
	}

	// 查询当前用户信息
	BaseAsyncTask.TaskResultListener getUserData = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean reault, HashMap<String, Object> data) {
			// On failure the data saved at login stays as it was.
			if (reault) {
				String mUsername = (String) data.get("username");
				String mAvatar = (String) data.get("avatar");
				String mAddress = (String) data.get("address");
				String mMedal = (String) data.get("medal");
				// follows and followers are unchecked casts of what the task stored, and null is
				// passed through as is.
				ArrayList<Follow> mFollows = (ArrayList<Follow>) data
						.get("follows");
				ArrayList<Follow> mFollowers = (ArrayList<Follow>) data
						.get("followers");
				MyInfoInstance.getInstance().setMyFollowing(mFollows);
				MyInfoInstance.getInstance().setMyFollowers(mFollowers);
				// This overload takes no uid, session or email, so those values from the login
				// step are not passed in this call.
				MyInfoInstance.getInstance().setUserInfo(LoginActivity.this,
						mUsername, mAvatar, mAddress, mMedal);
			}
		}
	};

}
