/*
 * Checks app start through Robolectric against a fresh local backend. SplashActivity asks the
 * server for the version, then either opens MainActivity with its five tabs or opens
 * UpdateVersionActivity, whose buttons lead to the download or on to the tabs. Each test shapes
 * the server's state (the version reply fields or a user's follows) and the saved user id before
 * building the splash.
 */
package cn.m15.app.daozher.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App start: the splash checks the version with the server and goes on to the main tabs or to the
 * update screen, and brings back the saved user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private BackendServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void splashOpensTheTabsAndRestoresTheSavedUser() throws Exception {
		// User 1 follows user 2 on the server and is saved as the current user, with no session
		// saved. The splash is then expected to bring back that user's name, avatar and follows.
		mServer.users.get(1).follows.add(2);
		GeneralUtil.saveUserId(mContext, "1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Backend.open(MainActivity.class);
		// labels and screens run in parallel: the tab tagged with labels[i] must hold an intent
		// for screens[i], so the two arrays must keep the same length and order.
		int[] labels = { R.string.label_tab_nearby, R.string.label_tab_feed, R.string.label_tab_new,
				R.string.label_tab_featured, R.string.label_tab_me };
		Class<?>[] screens = { BrowseNearbyDiscoveryActivity.class, BrowseLatestDiscoveryActivity.class,
				CreateDiscoveryParentActivity.class, BrowserTopicListActivity.class, MeActivity.class };
		for (int i = 0; i < labels.length; i++) {
			Intent tab = shadowOf(shadowOf(MainActivity.mTabHost).getSpecByTag(main.getString(labels[i]))).getContentAsIntent();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
		}
		// The user info arrives after the tabs have opened, so it is polled for. The avatar "11"
		// and the follow of user 2 come from the server's record of user 1.
		Backend.waitFor(() -> "到这儿编辑部".equals(MyInfoInstance.getInstance().getMyName(mContext)));
		assertEquals("11", MyInfoInstance.getInstance().getMyAvatar(mContext));
		assertTrue(MyInfoInstance.getInstance().isMyFollowing(2));
	}

	@Test
	public void aNewerVersionOffersAnOptionalUpdate() throws Exception {
		// A version reply with upgrade "0": the update screen shows the version and the log, the
		// right button opens the download URL with ACTION_VIEW, and the left button goes on to
		// MainActivity.
		mServer.version.put("version", "v1.05");
		mServer.version.put("url", "http://download.service.example/daozher-1.05.apk");
		mServer.version.put("upgrade", "0");
		mServer.version.put("log", "修复了一些问题");
		Robolectric.buildActivity(SplashActivity.class).setup();
		UpdateVersionActivity update = Backend.open(UpdateVersionActivity.class);
		assertTrue(((TextView) update.findViewById(R.id.update_text)).getText().toString().contains("v1.05"));
		assertEquals("修复了一些问题", ((TextView) update.findViewById(R.id.update_log)).getText().toString());
		update.findViewById(R.id.rightBtn).performClick();
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.service.example/daozher-1.05.apk", view.getDataString());
		update.findViewById(R.id.leftBtn).performClick();
		assertNotNull(Backend.started(MainActivity.class));
	}

	@Test
	public void aForcedUpdateHasNoWayOn() throws Exception {
		mServer.version.put("version", "v1.05");
		mServer.version.put("url", "http://download.service.example/daozher-1.05.apk");
		// Upgrade "1" makes the update forced: the left button is gone and the screen stays open.
		mServer.version.put("upgrade", "1");
		mServer.version.put("log", "");
		Robolectric.buildActivity(SplashActivity.class).setup();
		UpdateVersionActivity update = Backend.open(UpdateVersionActivity.class);
		assertEquals(View.GONE, update.findViewById(R.id.leftBtn).getVisibility());
		assertFalse(update.isFinishing());
	}
}
