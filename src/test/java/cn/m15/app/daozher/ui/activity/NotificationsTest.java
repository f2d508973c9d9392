/*
 * Drives the app's notification features through Robolectric against a local backend. setUp first
 * acts as user 1: it comments on discovery 2, marks discovery 4 with "thank" and follows user 2.
 * It then switches the saved id and session to user 2, so every test body runs as the user those
 * actions were aimed at. The tests cover the notification list and where its rows lead, asking
 * again for a page that failed, the background service that posts a count and sets its next alarm,
 * the Me tab signed in and signed out, and whether discovery images load as thumbnails or full
 * size on a mobile network.
 */
package cn.m15.app.daozher.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.network.NetworkManager;
import cn.m15.app.daozher.service.GetNotificationsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Notifications, the background check, the Me tab and the image traffic mode. The user is 小鹿
 * (id 2); the editors (id 1) act on her discoveries.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * Returned by Backend.start() in setUp and stopped in tearDown; the tests also read its users
	 * list to get sessions through login.
	 */
	private BackendServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
		// Gives the location stubs a fix in "lat,lon,address" form; with the property unset, they
		// report no location at all. It is set before any activity is built.
		System.setProperty("baidu.location", "39.9087,116.3975,北京市东城区天安门广场");
		// The three actions below must run with user 1's id and session, so the server records
		// them as coming from user 1; switching to user 2 before them would make them her own
		// actions.
		GeneralUtil.saveUserId(mContext, "1");
		GeneralUtil.saveSession(mContext, mServer.login(mServer.users.get(1)));
		NetworkManager.makeComment(mContext, 2, "好吃吗", "");
		NetworkManager.updateDiscoveryStatus(mContext, 4, "thank");
		NetworkManager.makeFollow(mContext, "2");
		// From here on the test body runs as user 2, and the info saved next is what the Me tab
		// shows: theMeTabShowsEachState expects the name 小鹿.
		GeneralUtil.saveUserId(mContext, "2");
		GeneralUtil.saveSession(mContext, mServer.login(mServer.users.get(2)));
		MyInfoInstance.getInstance().setUserInfo(mContext, "小鹿", "12", "上海", "21");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Reads the R.id.content text of one row of the Me tab's lists; a row without that view makes
	 * findViewById return null, and the call fails with a NullPointerException.
	 */
	private static String rowText(View row) {
		return ((TextView) row.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void notificationsListAndOpenWhatTheyAreAbout() throws Exception {
		// Opens the list the way a user does, from row 1 of the signed-in Me list, then takes the
		// activity that this click started.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		AccountTest.clickRow(me, R.id.text_item_list1, 1);
		NotificationsActivity list = Backend.open(NotificationsActivity.class);
		ListView view = (ListView) list.findViewById(R.id.notifications_list);
		// The test treats the list turning visible as the sign that the notifications have
		// arrived, so the count check never runs on an empty adapter.
		Backend.waitFor(() -> view.getVisibility() == View.VISIBLE);
		// Five rows for user 2. Row 1 is the follow by user 1, whose name the server gives as
		// 到这儿编辑部; StartTest expects the same name for user 1.
		assertEquals(5, view.getAdapter().getCount());
		View follow = view.getAdapter().getView(1, null, view);
		assertTrue(((TextView) follow.findViewById(R.id.notification_content)).getText().toString().contains("到这儿编辑部"));
		// Opening the list must clear the count both in local storage and on the server.
		assertEquals("0", GeneralUtil.loadNotificationsCount(mContext));
		assertEquals(0, NetworkManager.getNotificationsCount(mContext).get("total"));

		// The follow row opens the follower's discoveries, with user_id "1". Row 3 opens the
		// detail of the discovery it is about, passed whole as a serializable extra under
		// activity_key_discovery.
		view.performItemClick(follow, 1, 1);
		assertEquals("1", Backend.started(MyDiscoveryActivity.class).getStringExtra("user_id"));
		view.performItemClick(view.getAdapter().getView(3, null, view), 3, 3);
		Discovery about = (Discovery) Backend.started(DiscoveryDetailActivity.class).getSerializableExtra("activity_key_discovery");
		assertEquals("南锣鼓巷的炸酱面", about.getDescription());
	}

	@Test
	public void aFailedPageOfNotificationsIsAskedForAgain() throws Exception {
		// Nine more comments from user 1 on discovery 2, then back to user 2, so her list holds
		// more notifications than in the other tests.
		GeneralUtil.saveSession(mContext, mServer.login(mServer.users.get(1)));
		for (int i = 0; i < 9; i++)
			NetworkManager.makeComment(mContext, 2, "第" + i, "");
		GeneralUtil.saveSession(mContext, mServer.login(mServer.users.get(2)));
		NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.notifications_list);
		Backend.waitFor(() -> view.getVisibility() == View.VISIBLE);
		// The first load is expected to give 13 adapter rows.
		assertEquals(13, view.getAdapter().getCount());
		// The first click on row 11 is made while Backend.failing is in force. The same row is
		// then clicked again, and the list must grow to 14 rows, so a failed request has to leave
		// that row in place to be clicked again.
		Backend.failing(() -> view.performItemClick(view.getAdapter().getView(11, null, view), 11, 11));
		view.performItemClick(view.getAdapter().getView(11, null, view), 11, 11);
		Backend.waitFor(() -> view.getAdapter().getCount() == 14);
	}

	@Test
	public void theBackgroundCheckPostsNewCountsAndRearms() throws Exception {
		// Building the splash must start GetNotificationsService. Robolectric only records started
		// services, so the recorded intent is replayed below to run the service by hand.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GetNotificationsService.class.getName(), start.getComponent().getClassName());

		NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// First run, signed in as user 2: the notification with id 881023 must carry 3 in its
		// number field and open NotificationsActivity when tapped.
		Robolectric.buildService(GetNotificationsService.class, start).create().startCommand(0, 1);
		Backend.waitFor(() -> shadowOf(notifications).getNotification(881023) != null);
		Notification posted = shadowOf(notifications).getNotification(881023);
		assertEquals(3, posted.number);
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(NotificationsActivity.class.getName(), opens.getComponent().getClassName());
		Backend.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		// Time left until the next scheduled alarm. The service must rearm itself about ten
		// minutes ahead, which is 600000 ms, with 5000 ms allowed either way for the time the run
		// took.
		long inTenMinutes = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
		assertEquals(10 * 60 * 1000, inTenMinutes, 5000);

		// Second run, after clearing posted notifications, scheduled alarms and the signed-in user
		// info: the service still rearms but posts nothing. Waiting for the alarm first puts the
		// null check after the service has reached that point.
		notifications.cancelAll();
		shadowOf(alarms).getScheduledAlarms().clear();
		MyInfoInstance.getInstance().clearInfo(mContext);
		Robolectric.buildService(GetNotificationsService.class, start).create().startCommand(0, 2);
		Backend.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		assertNull(shadowOf(notifications).getNotification(881023));
	}

	@Test
	public void theMeTabShowsEachState() throws Exception {
		// A saved count of "3" must show on the notification row of the signed-in list as the
		// label followed by " (3)".
		GeneralUtil.saveNotificationsCount(mContext, "3");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("小鹿", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
		ViewGroup mine = (ViewGroup) me.findViewById(R.id.text_item_list1);
		assertEquals(mContext.getString(R.string.me_notification) + " (3)", rowText(mine.getChildAt(1)));
		assertEquals(View.VISIBLE, me.findViewById(R.id.user_medal).getVisibility());

		// With the user info cleared, the Me tab shows the anonymous view and a different list,
		// R.id.text_item_list. Its rows are sign in or up, feedback, and then about, whose text
		// only starts with the about label.
		MyInfoInstance.getInstance().clearInfo(mContext);
		MeActivity anonymous = Robolectric.buildActivity(MeActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) anonymous.findViewById(R.id.text_item_list);
		assertEquals(View.VISIBLE, anonymous.findViewById(R.id.view_anonymous).getVisibility());
		assertEquals(mContext.getString(R.string.me_login_or_signup), rowText(rows.getChildAt(0)));
		assertEquals(mContext.getString(R.string.me_send_feedback), rowText(rows.getChildAt(1)));
		assertTrue(rowText(rows.getChildAt(2)).startsWith(mContext.getString(R.string.me_about)));
	}

	@Test
	public void trafficModeChoosesThumbnailsOrFullImagesOffWifi() throws Exception {
		// An active, connected mobile network, so the device is off Wi-Fi for the whole test.
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Discovery 1 as the server gives it. The same intent opens both detail screens, so only
		// the saved download mode differs between them.
		Discovery seed = (Discovery) NetworkManager.getOneDiscovery(mContext, "1").get("discovery");
		Intent open = new Intent().putExtra("activity_key_discovery", seed);

		// In the starting mode, the detail offers a button to load the big picture and fetches
		// only the thumbnail and the avatar under avatars/11. waitFor checks that both URLs reach
		// the file cache that GeneralUtil looks in.
		DiscoveryDetailActivity small = Robolectric.buildActivity(DiscoveryDetailActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, small.findViewById(R.id.load_big_map_btn).getVisibility());
		Backend.waitFor(() -> GeneralUtil.isURLFileExist("http://media.app.example/media/1/thumb.jpg")
				&& GeneralUtil.isURLFileExist("http://media.app.example/avatars/11/avatar.jpg"));

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// One click on the Me tab's traffic setting must save DOWN_LOAD_MODE_LARGE_TRAFIC. A
		// detail opened after that hides the button and fetches large.jpg instead.
		me.findViewById(R.id.loggedin_set_trafic_mode).performClick();
		assertEquals("DOWN_LOAD_MODE_LARGE_TRAFIC", GeneralUtil.loadDownloadMode(mContext));
		DiscoveryDetailActivity large = Robolectric.buildActivity(DiscoveryDetailActivity.class, open).setup().get();
		assertEquals(View.GONE, large.findViewById(R.id.load_big_map_btn).getVisibility());
		Backend.waitFor(() -> GeneralUtil.isURLFileExist("http://media.app.example/media/1/large.jpg"));
	}
}
