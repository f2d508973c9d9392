/*
 * Application subclass that sets up process-wide state once, in onCreate. It stores itself in two
 * static fields, reads the subscriber and device IDs into statics through getTelephonyManager,
 * starts the map manager with a key and a listener, and passes itself to MyLocation. Other code
 * reaches this instance through getApplication() and uses its helpers for preferences, cached
 * system services, the foreground activity, the active network and installed-package checks.
 * MyGeneralListener reads mDemoApp, so it depends on onCreate having assigned that field.
 * onTerminate destroys the map manager.
 */
package cn.m15.app.daozher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.m15.app.daozher.ui.activity.MyLocation;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.List;

public class DaozherApp extends Application
{

	public static final String LOG_TAG = "IsmsApp";

	public static boolean sIsIsmsRun = false;

	//app单例
	private static DaozherApp mIsmsApp = null;

	//用户偏好数据名
	private static final String PREF_NAME = "daozher_pref";

	/**
	 * Created lazily by getTelephonyManager and reused after that.
	 */
	private TelephonyManager mTelephonyManager;
	
	private PowerManager mPowerManager;

	/**
	 * Filled only when getTelephonyManager first creates the manager, which onCreate triggers.
	 * Stays null until then.
	 */
	public static String sIMSI;
	
	public static String sIMEI;

	/**
	 * Set in onCreate to the same instance as mIsmsApp. The listener callbacks use it to get a
	 * Context and to clear m_bKeyRight.
	 */
	static DaozherApp mDemoApp;    // 本例的单例模式

    // 百度MapAPI的管理类
	public 	BMapManager	mBMapMan 	= null;

	// 授权Key
	public String mStrKey 			= "YOUR_BAIDU_MAP_KEY";
	/**
	 * Starts true and is set to false only by onGetPermissionState when the error code is 300.
	 */
	public boolean m_bKeyRight = true;	// 授权Key正确，验证通过

	@Override
	public void onCreate()
	{
		super.onCreate();
		mIsmsApp = this;
		// Called for its side effect of filling sIMSI and sIMEI. The returned manager is
		// discarded.
		getTelephonyManager();

		 // 百度MapAPI的初始化
		
		mDemoApp = this;
		// mDemoApp is assigned on the line above, before init, so the listener can reach it from
		// its callbacks.
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
		MyLocation.app=this;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Shows a long toast on every network-state callback, whatever iError holds.
			Toast.makeText(DaozherApp.mDemoApp.getApplicationContext(),
				"\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
				Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 gets handled. Any other permission code is ignored and the key flag
			// stays true.
			if (iError == 300) {
			    Toast.makeText(DaozherApp.mDemoApp.getApplicationContext(), 
                    "\u951f\u65a4\u62f7\u951f\u65a4\u62f7BMapApiDemoApp.java\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u786e\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6743Key\u951f\u65a4\u62f7",
                    Toast.LENGTH_LONG).show();
                DaozherApp.mDemoApp.m_bKeyRight = false;
			}
		}
	}

	@Override
	public void onTerminate()
	{
		// The null check plus the reset below mean a second call does nothing instead of
		// destroying the manager twice.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}

		super.onTerminate();
	}

	/**
	 * Returns the instance stored in onCreate, or null if onCreate has not run yet.
	 */
	public static synchronized DaozherApp getApplication()
	{
		return mIsmsApp;
	}

	public SharedPreferences getSharedPreferences()
	{
		// Goes through the static instance, not this, to open the private "daozher_pref" file.
		return mIsmsApp.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public TelephonyManager getTelephonyManager()
	{
		// IDs are read only on this first creation. Later calls return the cached manager without
		// refreshing sIMSI or sIMEI.
		if (mTelephonyManager == null)
		{
			mTelephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			sIMSI = mTelephonyManager.getSubscriberId();
			sIMEI = mTelephonyManager.getDeviceId();
		}

		return mTelephonyManager;
	}
	
	public PowerManager getPowerManager()
	{
		if (mPowerManager == null)
		{
			mPowerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		}

		return mPowerManager;
	}

	public boolean isInActivity(String activityName)
	{
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		
		// 获取在设备运行的任务
        List<ActivityManager.RunningTaskInfo> forGroundActivity = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo currentActivity = forGroundActivity.get(0);
		// getClassName gives the fully qualified name, so activityName must be written the same
		// way to match.
		String  name = currentActivity.topActivity.getClassName();
		return name.equals(activityName);
		
	}

	/**
	 * 获得网络状态
	 */
	public NetworkInfo getNetworkInfo()
	{

		ConnectivityManager cm = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));

		// getActiveNetworkInfo returns null when no network is active, so callers must handle
		// null.
		return cm.getActiveNetworkInfo();
	}
	//包是否安装
	public boolean ischeckInstalledPackage(String InstallPackageName) {
		boolean is_install = false;
		// Scans every installed package in order with an exact name match and stops at the first
		// hit. An empty list yields false.
		List<PackageInfo> packageInfos = getApplicationContext().getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
		String installed_packageName = packageInfos.get(i).packageName;
		 if(installed_packageName.equals(InstallPackageName)){
			 is_install = true;
			 break;
		 }else{
			is_install  = false;
		}
		}
		return is_install;
	}

}
