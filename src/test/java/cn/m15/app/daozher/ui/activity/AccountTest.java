/*
 * Drives the account screens through their views against a fresh BackendServer per test. The
 * checks cover both the server's state (users, sessions, records) and what the app keeps locally
 * through GeneralUtil and MyInfoInstance. Flows whose entry point matters start from Me-tab rows
 * and follow launched intents with Backend.open; the others build the activity directly.
 * signedIn() makes a user logged in without using the login UI, so later screens can be tested
 * alone.
 */
package cn.m15.app.daozher.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Account jobs, from the Me tab: register, log in (email and Weibo), bind Weibo, edit the
 * profile, feedback, about, terms and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * New for each test and stopped in tearDown.
	 */
	private BackendServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// Must run before anything reads the app's statics or preferences, because it resets them.
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Stops the server so the next test's server starts fresh.
		mServer.stop();
	}

	/** Clicks row n of a Me-tab list. */
	static void clickRow(Activity activity, int list, int n) {
		((ViewGroup) activity.findViewById(list)).getChildAt(n).findViewById(R.id.content).performClick();
	}

	/**
	 * setText fires the field's TextWatchers, which the register test relies on to enable the done
	 * button.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Row 0 of the Me tab's first list leads to the login-or-register screen; open waits for that
	 * launch.
	 */
	private LoginOrRegisterActivity loginOrRegister() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		clickRow(me, R.id.text_item_list, 0);
		return Backend.open(LoginOrRegisterActivity.class);
	}

	private BackendServer.User signedIn() {
		// The server's own login issues the session, and storing it with the user id makes the
		// app's requests count as user 2's.
		BackendServer.User user = mServer.users.get(2);
		GeneralUtil.saveUserId(mContext, "2");
		GeneralUtil.saveSession(mContext, mServer.login(user));
		// Fills the cached profile so screens that show the user have the same data as the server.
		MyInfoInstance.getInstance().setUserInfo(mContext, user.name, user.avatar, user.address, user.medal);
		return user;
	}

	@Test
	public void registerStoresTheNewUser() throws Exception {
		loginOrRegister().findViewById(R.id.register_button).performClick();
		RegisterActivity register = Backend.open(RegisterActivity.class);
		View done = register.findViewById(R.id.rightBtn);
		// The done button stays unclickable until name, email and password are all filled: still
		// false after two fields, true after the third.
		assertFalse(done.isClickable());
		type(register, R.id.full_name, "阿南");
		type(register, R.id.email, "anan@example.com");
		assertFalse(done.isClickable());
		type(register, R.id.password, "secret");
		assertTrue(done.isClickable());
		done.performClick();
		// The activity finishes only after the server accepted the registration.
		Backend.waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		String uid = GeneralUtil.loadUserId(mContext);
		assertEquals("阿南", mServer.users.get(Integer.parseInt(uid)).name);
		// The session saved on the device maps on the server to the same new user id.
		assertEquals(uid, String.valueOf(mServer.sessions.get(GeneralUtil.loadSession(mContext))));
		assertEquals(mContext.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		// The server logs this record after the activity has already finished, so it is waited for
		// rather than asserted; it is matched only by its prefix and suffix.
		Backend.waitFor(() -> mServer.records.stream().anyMatch(r -> r.startsWith("client") && r.endsWith("1014")));
	}

	@Test
	public void aTakenEmailShowsTheServersError() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.full_name, "冒名");
		// This email belongs to a seeded user, so the server rejects the registration.
		type(register, R.id.email, "xiaolu@daozher.example");
		type(register, R.id.password, "secret");
		register.findViewById(R.id.rightBtn).performClick();
		String taken = mContext.getString(R.string.register_failed_info_1102);
		// The error arrives as a toast; the screen stays open and no user id is stored.
		Backend.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		assertNull(GeneralUtil.loadUserId(mContext));
	}

	@Test
	public void loginStoresTheUserWithWeiboAndFollows() throws Exception {
		BackendServer.User xiaolu = mServer.users.get(2);
		// The follow and the Weibo binding are set on the server before login so the login
		// response carries them.
		xiaolu.follows.add(1);
		xiaolu.weibo = new HashMap<String, String>(Map.of("uid", "555", "token", "t", "secret", "s", "name", "鹿鹿"));
		loginOrRegister().findViewById(R.id.login_button).performClick();
		LoginActivity login = Backend.open(LoginActivity.class);
		type(login, R.id.email, "xiaolu@daozher.example");
		type(login, R.id.password, "xiaolu-pass");
		login.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The success toast is formatted with the user's server-side name.
		assertEquals(mContext.getString(R.string.login_success, "小鹿"), ShadowToast.getTextOfLatestToast());
		assertEquals("2", MyInfoInstance.getInstance().getMyID(mContext));
		assertEquals("上海", MyInfoInstance.getInstance().getMyAddress(mContext));
		assertEquals("555", GeneralUtil.loadWeiboUserId(mContext));
		// Follows are fetched separately after login, so they are waited for.
		Backend.waitFor(() -> MyInfoInstance.getInstance().isMyFollowing(1));
	}

	@Test
	public void aWrongPasswordStoresNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email, "xiaolu@daozher.example");
		type(login, R.id.password, "guess");
		login.findViewById(R.id.rightBtn).performClick();
		String wrong = mContext.getString(R.string.login_failed_info_1202);
		Backend.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A rejected login leaves no session stored.
		assertNull(GeneralUtil.loadSession(mContext));
	}

	@Test
	public void forgotPasswordOpensTheBrowser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_passwrod).performClick();
		// The browser intent is sent synchronously by the click, so no wait is needed.
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://admin.service.example/admin/admin_forget_pas.php?lang=cn", browser.getDataString());
	}

	/** Plays the authorize page in the WebView: its HTML goes to the page's JavaScript bridge. */
	private void authorizeIn(WebviewActivity webview) throws Exception {
		WebView view = (WebView) webview.findViewById(R.id.webview);
		// Waits until the WebView has been asked to load the authorize URL.
		Backend.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
		// Fetches that page directly; URL.openStream also honours the proxy properties, so the
		// local server answers.
		InputStream page = new URL(shadowOf(view).getLastLoadedUrl()).openStream();
		String html = new String(page.readAllBytes(), "UTF-8");
		// The page's bridge is registered under the name Methods. getHTML is called reflectively
		// with accessibility forced, with the HTML wrapped in a head element, the form the bridge
		// is given here.
		Object bridge = shadowOf(view).getJavascriptInterface("Methods");
		java.lang.reflect.Method getHTML = bridge.getClass().getDeclaredMethod("getHTML", String.class);
		getHTML.setAccessible(true);
		getHTML.invoke(bridge, "<head>" + html + "</head>");
	}

	@Test
	public void weiboLoginSignsInThroughTheAuthorizePage() throws Exception {
		// The name the server gives the user it creates for a new Weibo login.
		mServer.weiboName = "微博旅人";
		loginOrRegister().findViewById(R.id.login_weibo).performClick();
		WebviewActivity webview = Backend.open(WebviewActivity.class);
		authorizeIn(webview);
		Backend.waitFor(webview::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(webview).getResultCode());
		assertEquals(mServer.weiboUid, GeneralUtil.loadWeiboUserId(mContext));
		// The id the app stored locates the user the server created.
		BackendServer.User user = mServer.users.get(Integer.parseInt(MyInfoInstance.getInstance().getMyID(mContext)));
		assertEquals("微博旅人", user.name);
		assertEquals(mServer.weiboUid, user.weibo.get("uid"));
		assertEquals(mContext.getString(R.string.weibo_oauth_sucess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindAndUnbindWeibo() throws Exception {
		BackendServer.User user = signedIn();
		BindSNSActivity bind = Robolectric.buildActivity(BindSNSActivity.class).setup().get();
		bind.findViewById(R.id.sina_image).performClick();
		// The toggle starts the authorize page; started waits for that intent.
		Intent authorize = Backend.started(WebviewActivity.class);
		WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, authorize).setup().get();
		authorizeIn(webview);
		Backend.waitFor(webview::isFinishing);
		assertEquals(mServer.weiboUid, user.weibo.get("uid"));
		// The result of the separately built WebviewActivity is handed back by hand with the same
		// intent, and the toggle's drawable then shows it as bound.
		shadowOf(bind).receiveResult(authorize, Activity.RESULT_OK, null);
		assertEquals(R.drawable.checkbox_open, shadowOf(bind.findViewById(R.id.sina_image).getBackground()).getCreatedFromResId());

		bind.findViewById(R.id.sina_image).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server binding clears first and the local one later, so each gets its own wait.
		Backend.waitFor(() -> user.weibo == null);
		Backend.waitFor(() -> GeneralUtil.loadWeiboUserId(mContext) == null);
		assertEquals(R.drawable.checkbox_close, shadowOf(bind.findViewById(R.id.sina_image).getBackground()).getCreatedFromResId());
	}

	@Test
	public void editProfileChecksAndSavesNameAndCity() throws Exception {
		BackendServer.User user = signedIn();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Row 0 of the third Me-tab list opens profile editing.
		clickRow(me, R.id.text_item_list3, 0);
		EditProfileActivity edit = Backend.open(EditProfileActivity.class);
		// An empty name is rejected locally with a toast; no request reaches the server, as the
		// unchanged name checked below shows.
		type(edit, R.id.real_name_edit, "");
		edit.findViewById(R.id.rightBtn).performClick();
		assertEquals(mContext.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.real_name_edit, "小鹿鹿");
		type(edit, R.id.real_city_edit, "");
		edit.findViewById(R.id.rightBtn).performClick();
		assertEquals(mContext.getString(R.string.address_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("小鹿", user.name);
		type(edit, R.id.real_city_edit, "杭州");
		edit.findViewById(R.id.rightBtn).performClick();
		String saved = mContext.getString(R.string.update_profile_sucess);
		Backend.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小鹿鹿", user.name);
		assertEquals("杭州", user.address);
		// The avatar keeps its seeded value when only name and city change.
		assertEquals("12", user.avatar);
		assertEquals("杭州", MyInfoInstance.getInstance().getMyAddress(mContext));
	}

	@Test
	public void feedbackReachesTheServerWithTheEmail() throws Exception {
		signedIn();
		GeneralUtil.saveUserEmail(mContext, "xiaolu@daozher.example");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Row 1 of the fourth Me-tab list opens feedback.
		clickRow(me, R.id.text_item_list4, 1);
		FeedbackActivity feedback = Backend.open(FeedbackActivity.class);
		// Empty feedback: after 300 ms the server has still logged nothing, so no request was
		// sent.
		feedback.findViewById(R.id.rightBtn).performClick();
		Backend.run(300);
		assertTrue(mServer.records.isEmpty());
		type(feedback, R.id.feedback_edit, "地图再大一点");
		feedback.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(feedback::isFinishing);
		// The server logs feedback as the word feedback, the stored email and the text.
		assertEquals("feedback xiaolu@daozher.example 地图再大一点", mServer.records.get(0));
	}

	@Test
	public void aboutAndTermsShowTheirText() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Row 2 of the first Me-tab list opens About.
		clickRow(me, R.id.text_item_list, 2);
		assertTrue(shows(Backend.open(AboutActivity.class), R.string.about));
		// The terms link sits on the login-or-register screen.
		loginOrRegister().findViewById(R.id.provision).performClick();
		assertTrue(shows(Backend.open(DaozherProvisionActivity.class), R.string.provision_text));
	}

	private boolean shows(Activity screen, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
		screen.getWindow().getDecorView().findViewsWithText(found, mContext.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheLoggedOutTab() throws Exception {
		signedIn();
		String session = GeneralUtil.loadSession(mContext);
		// Weibo details are stored too, so the test can check that logout clears them.
		MyInfoInstance.getInstance().setWeiboUserInfo(mContext, "555", "t", "s", "鹿鹿");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Before logout the Me tab shows its logged-in view.
		assertEquals(View.VISIBLE, me.findViewById(R.id.view_loggedin).getVisibility());
		// Row 2 of the third Me-tab list logs out.
		clickRow(me, R.id.text_item_list3, 2);
		Backend.waitFor(() -> me.findViewById(R.id.view_anonymous).getVisibility() == View.VISIBLE);
		// The server has dropped the session the app held.
		assertFalse(mServer.sessions.containsKey(session));
		assertNull(GeneralUtil.loadUserId(mContext));
		assertNull(GeneralUtil.loadWeiboUserId(mContext));
	}
}
