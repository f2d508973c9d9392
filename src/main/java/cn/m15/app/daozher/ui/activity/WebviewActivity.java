/*
 * Runs a Sina Weibo authorization page in a WebView and turns the six-digit PIN it shows into a
 * login or an account binding. onCreate loads the URL from the "authUrl" extra. After every
 * finished page, injected JavaScript hands the page markup to JavaScriptInterface.getHTML, which
 * extracts a PIN with getPin and passes it to checkOAuth. checkOAuth exchanges the PIN for an
 * access token and starts either BindSinaWeiboTask or LoginForWeiboTask, depending on the "action"
 * extra. The task listeners store results in the MyInfoInstance singleton and finish with
 * RESULT_OK; on any failure the page simply stays open.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.OauthData;
import cn.m15.app.daozher.entity.WeiboOAuth;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.BindSinaWeiboTask;
import cn.m15.app.daozher.ui.tasks.LoginForWeiboTask;
import cn.m15.app.daozher.ui.tasks.UploadClientInfoTask;
import cn.m15.app.daozher.ui.tasks.UserQueryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebviewActivity extends Activity {
	protected static final String TAG = "WebviewActivity";
	private WebView mWebView;
	/**
	 * Read from the "action" intent extra, and -1 when it is absent; in checkOAuth only the value
	 * 2 selects binding, and every other value logs in.
	 */
	private int action;
	private Activity mContext = this;
	/**
	 * Receives the LoginForWeiboTask result. It copies every oauth entry of type 1 into the stored
	 * Weibo user info and saves the session and profile. It then starts a client-info upload and a
	 * follow query whose answer goes to getUserData, and finishes. On failure it returns silently
	 * and leaves the page in place.
	 */
	BaseAsyncTask.TaskResultListener loginWeiboListener = new BaseAsyncTask.TaskResultListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onTaskResult(boolean success,
				HashMap<String, Object> res) {
			if (!success) {
				return;
			}

			ArrayList<OauthData> oauthDataList = (ArrayList<OauthData>) res
					.get("oauth");
			int count = oauthDataList.size();
			String uid = (String) res.get("uid");
			String userName = (String) res.get("username");
			String address = (String) res.get("address");
			String session = (String) res.get("session");
			String avatar = (String) res.get("avatar");
			String medal = (String) res.get("medal");
			OauthData oauthData;
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					oauthData = oauthDataList.get(i);
					if (oauthData.getType() == 1) {
						MyInfoInstance.getInstance().setWeiboUserInfo(mContext,
								oauthData.getUid(), oauthData.getToken(),
								oauthData.getSecret(), oauthData.getName());
					}
				}
			}
			MyInfoInstance.getInstance().setUserInfo(mContext, uid, session,
					userName, avatar, address, "", "", medal);
			new UploadClientInfoTask(mContext, nothingListener, false)
					.execute((String[]) null);
			// This query's answer may arrive after finish(); getUserData only updates
			// MyInfoInstance and touches no view of this screen.
			new UserQueryTask(WebviewActivity.this, getUserData, false)
					.execute(uid, "", "", "follow");
			Toast.makeText(mContext, R.string.weibo_oauth_sucess,
					Toast.LENGTH_LONG).show();
			Log.d(TAG, "finish with result: 1016");
			setResult(RESULT_OK);
			finish();
		}

	};

	/**
	 * Fills in the following and follower lists and the profile fields from the user query; a
	 * failed query is ignored and leaves the values stored at login.
	 */
	BaseAsyncTask.TaskResultListener getUserData = new BaseAsyncTask.TaskResultListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onTaskResult(boolean success,
				HashMap<String, Object> res) {
			if (success) {
				String mUsername = (String) res.get("username");
				String mAvatar = (String) res.get("avatar");
				String mAddress = (String) res.get("address");
				String mMedal = (String) res.get("medal");
				ArrayList<Follow> mFollows = (ArrayList<Follow>) res
						.get("follows");
				ArrayList<Follow> mFollowers = (ArrayList<Follow>) res
						.get("followers");
				MyInfoInstance.getInstance().setMyFollowing(mFollows);
				MyInfoInstance.getInstance().setMyFollowers(mFollowers);
				MyInfoInstance.getInstance().setUserInfo(WebviewActivity.this,
						mUsername, mAvatar, mAddress, mMedal);
			}
		}

	};

	/**
	 * Discards the upload result, so the upload's outcome never changes what this screen does.
	 */
	BaseAsyncTask.TaskResultListener nothingListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success,
				HashMap<String, Object> res) {
		}
	};

	/**
	 * Closes with RESULT_OK only after a successful bind; on failure nothing happens and the page
	 * stays open.
	 */
	BaseAsyncTask.TaskResultListener bindTaskResultListener = new BaseAsyncTask.TaskResultListener() {

		@Override
		public void onTaskResult(boolean success,
				HashMap<String, Object> res) {
			if (success) {
				Toast.makeText(mContext, R.string.bind_sina_sucess,
						Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate >>");
		setContentView(R.layout.webview);
		Intent intent = getIntent();
		String url = intent.getStringExtra("authUrl");
		action = intent.getIntExtra("action", -1);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Registers the bridge under the name "Methods", which is the name the script injected in
		// onPageFinished calls.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "Methods");
		WebViewClient wvc = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Every finished page, including intermediate ones, is scanned: the html element's
				// inner markup, wrapped in a head tag, is sent back through Methods.getHTML.
				view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				super.onPageFinished(view, url);
			}
		};
		mWebView.setWebViewClient(wvc);
		loadurl(url);
	}

	/**
	 * When called from onCreate this already runs on the UI thread, so runOnUiThread executes the
	 * load immediately.
	 */
	private void loadurl(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	class JavaScriptInterface {
		public void getHTML(String html) {
			String pin = getPin(html);
			Log.e("pin", TextUtils.isEmpty(pin) ? "no pin" : "pin found");
			checkOAuth(pin);
		}
	}

	/**
	 * Returns the first run of six consecutive digits anywhere in the markup, or an empty string
	 * when there is none; for example, "pin 12345678" yields "123456".
	 */
	public String getPin(String html) {
		String ret = "";
		String regEx = "[0-9]{6}";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(html);
		boolean result = m.find();
		if (result) {
			ret = m.group(0);
		}
		return ret;
	}

	/**
	 * An empty verifier, or a token result with an empty uid, ends here without feedback, and
	 * checking repeats on the next finished page.
	 */
	private void checkOAuth(String verifier) {
		if (!TextUtils.isEmpty(verifier)) {
			WeiboOAuth weiboOAuth = WeiboOAuth.getInstance();
			OauthData oauthData = weiboOAuth.getAccessToken(verifier);
			if (!TextUtils.isEmpty(oauthData.getUid())) {
				// action 2: bind a Sina Weibo account, otherwise log in with it
				if (action == 2) {
					// Stores the Weibo credentials locally before the server bind task runs, so
					// they are kept whatever the bind's outcome.
					MyInfoInstance.getInstance().setWeiboUserInfo(mContext,
							oauthData.getUid(), oauthData.getToken(),
							oauthData.getSecret(), oauthData.getName());
					new BindSinaWeiboTask(mContext, bindTaskResultListener,
							false).execute(oauthData.getName(),
							oauthData.getSecret(), oauthData.getToken(), "1",
							oauthData.getUid());
				} else {
					new LoginForWeiboTask(mContext, loginWeiboListener, false)
							.execute(oauthData.getName(),
									oauthData.getSecret(),
									oauthData.getToken(), "1",
									oauthData.getUid());
				}
			}
		}
	}

	/**
	 * Returns true without starting a search, so the search key opens nothing over the
	 * authorization page.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
