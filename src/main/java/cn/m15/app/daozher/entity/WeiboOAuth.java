/*
 * Sign-in takes two calls. requestAccessToken starts WebviewActivity for a result under
 * REQUEST_OAUTH. The caller later passes the verifier to getAccessToken, which posts it and parses
 * the JSON reply. One shared, stateless instance is created lazily.
 */
package cn.m15.app.daozher.entity;

import android.app.Activity;
import android.content.Intent;

import cn.m15.app.daozher.network.HTTPUtil;
import cn.m15.app.daozher.ui.activity.WebviewActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sina Weibo sign-in: opens the authorize page in WebviewActivity, which reads the PIN the page
 * shows, and exchanges that PIN for the account's uid, token, secret and name.
 */
public class WeiboOAuth {
	private static final String TAG = "WeiboOAuth";
	private static final String AUTHORIZE_URL = "http://weibo.service.example/oauth/authorize?display=mobile";
	private static final String ACCESS_TOKEN_URL = "http://weibo.service.example/oauth/access_token";
	/** The request code WebviewActivity answers. */
	private static final int REQUEST_OAUTH = 1016;
	private static WeiboOAuth sInstance;

	/**
	 * synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized WeiboOAuth getInstance() {
		if (sInstance == null) {
			sInstance = new WeiboOAuth();
		}
		return sInstance;
	}

	/**
	 * action 1 logs in with the account, 2 binds it to the logged-in user.
	 */
	public void requestAccessToken(Activity activity, int action) {
		Intent intent = new Intent(activity, WebviewActivity.class);
		intent.putExtra("authUrl", AUTHORIZE_URL);
		intent.putExtra("action", action);
		// The calling activity receives the outcome in onActivityResult under this request code.
		activity.startActivityForResult(intent, REQUEST_OAUTH);
	}

	/**
	 * Never null: on failure the returned data has no uid.
	 */
	public OauthData getAccessToken(String verifier) {
		OauthData data = new OauthData();
		try {
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("oauth_verifier", verifier);
			// A failed post or malformed JSON goes to the catch below and leaves data with type 0
			// and a null uid.
			JSONObject reply = new JSONObject(HTTPUtil.post(ACCESS_TOKEN_URL, form));
			data.setType(1);
			// The fallback is null, not the empty string, so a reply with no uid keeps the failure
			// mark.
			data.setUid(reply.optString("uid", null));
			data.setToken(reply.optString("token"));
			data.setSecret(reply.optString("secret"));
			data.setName(reply.optString("name"));
		} catch (Exception e) {
			MyLog.e(TAG, "", e);
		}
		return data;
	}
}
