/*
 * Startup screen that launches background work and then routes to the next screen. onCreate sets
 * up analytics, starts the notification service on a separate thread, resets four counters in
 * shared preferences, clears NewDiscovery's data and, for a saved user id, fetches that user's
 * profile into MyInfoInstance. The version check's listener picks the next screen:
 * UpdateVersionActivity when the server reports a different version with a download URL, otherwise
 * MainActivity, finishing the splash either way.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.service.GetNotificationsService;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.CheckVersionTask;
import cn.m15.app.daozher.ui.tasks.UserQueryTask;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {
	protected static final String TAG = "SplashActivity";

	public static boolean mActivityOn = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		MobclickAgent.onError(this);
		MobclickAgent.setDefaultReportPolicy(this, 4);
		MobclickAgent.updateOnlineConfig(this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				startService(new Intent(SplashActivity.this, GetNotificationsService.class));		
			}
		}).start();
		
		SharedPreferences pref = DaozherApp.getApplication().getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();
		// Counters are zeroed on every launch; load_image is stored as a long while the other
		// three are ints, so readers must use matching getters.
		editor.putInt("upload_api", 0);
		editor.putInt("load_api", 0);
		editor.putInt("upload_image", 0);
		editor.putLong("load_image", 0L);
		editor.commit();
		
		// 检查是否有可更新的版本
		new CheckVersionTask(this, checkResultListener, false).execute();
		
		// 清除新冒险发表相关临时内存变量
		NewDiscovery.getInstance().cleanData(this);
		
		// 获取当前用户数据
		String userId = GeneralUtil.loadUserId(this);
		if (!TextUtils.isEmpty(userId)) {
			// Arguments are the user id, two empty strings and "follow"; the profile fills in
			// asynchronously and does not hold up navigation.
			new UserQueryTask(this, getUserData, false).execute(userId, "", "", "follow");
		}
	}
	
	BaseAsyncTask.TaskResultListener checkResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				MyLog.d(TAG, "check version task result: " + res.toString());
				String version = (String) res.get("version");
				// A missing version counts as different: "v1.05" with a URL opens the update
				// screen, while "v1.04" or an empty URL falls through to MainActivity.
				if (version == null || !version.equals("v1.04")) {
					String url = (String) res.get("url");
					String upgrade = (String) res.get("upgrade");
					String log = (String) res.get("log");
					if (!TextUtils.isEmpty(url)) {
						Intent i = new Intent(mActivity, UpdateVersionActivity.class);
						i.putExtra("version", version);
						i.putExtra("url", url);
						i.putExtra("upgrade", upgrade);
						i.putExtra("log", log);
						startActivity(i);
						finish();
						// Returning here keeps MainActivity from being started as well.
						return;
					}
				}
			}
			
			// Reached on a failed check too, so a network error never blocks entry to the main
			// screen.
			Intent i = new Intent(mActivity, MainActivity.class);
			startActivity(i);
			finish();
			
		}
	};
	
	BaseAsyncTask.TaskResultListener getUserData = new BaseAsyncTask.TaskResultListener() {
		
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			// On failure nothing is stored; on success the follow lists and profile fields are
			// written into MyInfoInstance.
			if(success) {
				String mUsername = (String) res.get("username");
				String mAvatar = (String) res.get("avatar");
				String mAddress = (String) res.get("address");
				String mMedal = (String) res.get("medal");
				ArrayList<Follow> mFollows = (ArrayList<Follow>) res.get("follows");
				ArrayList<Follow> mFollowers = (ArrayList<Follow>) res.get("followers");
				MyInfoInstance.getInstance().setMyFollowing(mFollows);
				MyInfoInstance.getInstance().setMyFollowers(mFollowers);
				MyInfoInstance.getInstance().setUserInfo(SplashActivity.this, mUsername, mAvatar, mAddress, mMedal);
			}
		}
	};
}
