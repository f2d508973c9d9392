/*
 * Checks the server for unread notifications in the background and reschedules itself. Each
 * onStart starts at most one worker thread. If a session exists, run fetches the count and posts a
 * notification when the day or the count has changed since the last saved values. run then sets an
 * alarm that restarts the service ten minutes later, and stops the service.
 */
package cn.m15.app.daozher.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.network.NetworkManager;
import cn.m15.app.daozher.ui.activity.NotificationsActivity;

import java.util.HashMap;

public class GetNotificationsService extends Service implements Runnable {

	
	private static final String TAG = "GetNotificationsService";

	/**
	 * Set under sLock in onStart and cleared in stopService; while it is true, further starts do
	 * not create a second thread.
	 */
	public static boolean sThreadRunning = false;

	private static Object sLock = new Object();

	/**
	 * Becomes true after the first run finishes.
	 */
	public static boolean sHasStarted = false;


	
	/**
	 * Holds the last "total" fetched from the server; it is passed to notify.
	 */
	private int mNotificationCount = 0;

	


	@Override
	public void onCreate() {

		super.onCreate();
	}



	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		synchronized (sLock) {
			if (!sThreadRunning) {
				sThreadRunning = true;
				new Thread(this).start();

			}
		}
	}

	/**
	 * Fixed request code, so each run replaces the same pending service intent instead of adding a
	 * new one.
	 */
	public static final int GET_SERVICE_PENDINGINTENT_ID = 20100811;

	/**
	 * Runs on the worker thread. Any exception, such as a missing "return" key failing the Integer
	 * cast, is only logged, so the alarm below is still set and polling goes on.
	 */
	public void run() {

		try {
			String session = MyInfoInstance.getInstance()
					.getSession(this.getBaseContext());
			if (!TextUtils.isEmpty(session)) {

				HashMap<String, Object> res = NetworkManager
						.getNotificationsCount(this);
				

				if (res != null && !res.isEmpty()) {

					int ret = (Integer) res.get("return");
					// Only a return value of 0 is treated as success; any other value skips the
					// count check and the notification.
					if (ret == 0) {

						mNotificationCount = (Integer) res.get("total");

						// Both checks save the new value as a side effect, so both always run
						// (| rather than ||): a new day or a changed count notifies once.
						if (!isCurrenDaytEqual() | !isCountEqual(mNotificationCount)) {
							// 要去提醒
							MyLog.d(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!!i want to notify");
							notify(mNotificationCount);
						}
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());

		}
		// setClass replaces the target component, so the alarm restarts this service rather than
		// opening the activity.
		Intent uIntent = new Intent(this, NotificationsActivity.class);
		uIntent.setClass(this, GetNotificationsService.class);
		// FLAG_CANCEL_CURRENT, together with the fixed request code, replaces the earlier pending
		// intent, so at most one restart alarm is pending.
		PendingIntent pending = PendingIntent.getService(this,
				GET_SERVICE_PENDINGINTENT_ID, uIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// 10 * 60 * 1000 = 600000 ms, which is ten minutes.
		String waitTime =  10 * 60 * 1000 + "";
		// 实例化Time对象
		Time time = new Time();

		// waittime为十分钟后的毫秒数
		long waittime = System.currentTimeMillis()
				+ Long.parseLong(waitTime);
		// 将waittime代入set()函数
		time.set(waittime);
		// toMillis()为设定的绝对时间的毫秒数
		waittime = time.toMillis(true);
		// 获取AlarmManager对象
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		// 为AlarmManager设置 类型 唤醒时间 执行服务
		alarmManager.set(AlarmManager.RTC_WAKEUP, waittime, pending);

		// Clears sThreadRunning, so the onStart caused by the alarm can start a new thread.
		stopService();
	}

	private void stopService() {

		sHasStarted = true;
		sThreadRunning = false;
		this.stopSelf();
	}

	/**
	 * A count of 0 or below posts nothing. The fixed id 881023 makes each post replace the
	 * previous notification, and number shows the count on it.
	 */
	private void notify(int count) {
		MyLog.d(TAG, "i'm service !!!!!!!!!!!!!!!!!!!!!!!!!!!+ count:"+ count );
		if (count > 0) {
			int icon = R.drawable.icon;
			CharSequence tickerText = getString(R.string.notification_sysmessage);
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			notification.flags = Notification.FLAG_AUTO_CANCEL ;

			notification.number = count;

			CharSequence contentTitle = getString(R.string.app_name);
			CharSequence contentText = tickerText;
			Intent notificationIntent = new Intent(this,
					NotificationsActivity.class);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			mNotificationManager.notify(881023, notification);

		}
	}

	/**
	 * Returns true only when the saved text equals the count; otherwise it saves the new count and
	 * returns false. Example: saved "3" and count 5 saves "5" and returns false; the next run with
	 * 5 returns true.
	 */
	private boolean isCountEqual(int count) {
		boolean result = false;
		String savedcount = GeneralUtil.loadNotificationsCount(getApplicationContext());
		
		
		MyLog.d(TAG, "++++++++++++++++++++++++++++++++count:"+count );
		MyLog.d(TAG, "++++++++++++++++++++++++++++++++savedcount:"+savedcount );
		if (savedcount == null || !(savedcount.equals(Integer.toString(count)))) {
			
			GeneralUtil.saveNotificationsCount(getApplicationContext(),Integer.toString(count));

		} else {

			result = true;

		}
		
		return result;
	}

	/**
	 * Compares the day of the year as text. If saved is "41" and today is 42, it saves "42" and
	 * returns false, which triggers one notification that day.
	 */
	private boolean isCurrenDaytEqual() {

		boolean result = false;

		Time t = new Time();
		t.setToNow();

		
		String currentDay =  Integer.toString(t.yearDay);

		String savedCurrentDay = GeneralUtil
				.loadCurrentDay(getApplicationContext());
		MyLog.d(TAG, "++++++++++++++++++++++++++++++++currentDay:"+currentDay );
		MyLog.d(TAG, "++++++++++++++++++++++++++++++++savedCurrentDay:"+savedCurrentDay );
		if (savedCurrentDay == null || !savedCurrentDay.equals(currentDay)) 
		{

			GeneralUtil.saveCurrentDay(getApplicationContext(), currentDay);

		} else {

			result = true;

		}

		return result;
	}

	/**
	 * Returns true when the top activity of the most recent running task belongs to a class under
	 * the cn.m15.app.daozher.ui.activity package.
	 */
	private boolean isActivityForground() {

		ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean result = false;
		// getRunningTasks(1) asks for at most one task, the most recent one, and get(0) reads that
		// first entry.
		ActivityManager.RunningTaskInfo cinfo = mActivityManager.getRunningTasks(1).get(0);

		String pkname = cinfo.topActivity.getClassName();

		if (pkname.startsWith("cn.m15.app.daozher.ui.activity")) {

			result = true;

		}

		return result;

	}

}
