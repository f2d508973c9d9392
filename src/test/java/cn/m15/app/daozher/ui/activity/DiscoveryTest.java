/*
 * Exercises the discovery detail screen and the people screens under Robolectric against a fresh
 * local backend, signed in as user 2. Each test builds a screen, clicks through it, answers
 * dialogs by item index, and checks the server's discoveries, notices, records and follow lists.
 * The discovery helper fetches a discovery through the app's own NetworkManager so the detail
 * screen gets the object the app itself would pass, and detail hands it over in the extra the
 * screen reads. Backend.waitFor covers every place the screen talks to the server in the
 * background.
 */
package cn.m15.app.daozher.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Discovery and people jobs: the detail, thank, comment, share, report, delete, follow, a user's
 * page, the follow lists and the big map. The user is 小鹿 (id 2) unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	private BackendServer mServer;
	private Context mContext;
	private BackendServer.User mMe;

	@Before
	public void setUp() throws Exception {
		// Started first, because the session saved below comes from logging in on this server.
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
		System.setProperty("baidu.location", "39.9087,116.3975,北京市东城区天安门广场");
		mMe = mServer.users.get(2);
		GeneralUtil.saveUserId(mContext, "2");
		GeneralUtil.saveSession(mContext, mServer.login(mMe));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Uses the real network call against the test server; the result map's discovery entry is the
	 * parsed object.
	 */
	private Discovery discovery(int id) throws Exception {
		return (Discovery) NetworkManager.getOneDiscovery(mContext, String.valueOf(id)).get("discovery");
	}

	/**
	 * Builds and resumes the detail screen with the fetched discovery under
	 * activity_key_discovery.
	 */
	private DiscoveryDetailActivity detail(int id) throws Exception {
		return Robolectric.buildActivity(DiscoveryDetailActivity.class,
				new Intent().putExtra("activity_key_discovery", discovery(id))).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheDiscoveryAndCountsAView() throws Exception {
		// Twelve comments, two more than the first page shows, so the more button has something
		// left to load.
		for (int i = 0; i < 12; i++)
			NetworkManager.makeComment(mContext, 1, "评论" + i, "");
		DiscoveryDetailActivity detail = detail(1);
		assertEquals("清晨的天安门广场", text(detail, R.id.discovery_description));
		assertEquals("到这儿编辑部", text(detail, R.id.user_name));
		assertEquals("北京市东城区天安门广场", text(detail, R.id.discovery_location_detail_in_map));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.user_medal).getVisibility());
		// Opening the detail counts one view on the server, after which the on-screen count starts
		// with 1.
		Backend.waitFor(() -> mServer.discovery(1).viewCount == 1);
		Backend.waitFor(() -> text(detail, R.id.view_count).startsWith("1"));
		Backend.waitFor(() -> ((ImageView) detail.findViewById(R.id.discovery_img)).getDrawable() instanceof BitmapDrawable);
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.comment_list);
		// The first page holds ten comments while the count label already reports all twelve.
		Backend.waitFor(() -> comments.getChildCount() == 10);
		assertEquals("12" + mContext.getString(R.string.comments), text(detail, R.id.comments_count));
		// This first click runs while Backend.failing is in effect; the plain click after it must
		// still load the remaining two.
		Backend.failing(() -> detail.findViewById(R.id.comment_more).performClick());
		detail.findViewById(R.id.comment_more).performClick();
		Backend.waitFor(() -> comments.getChildCount() == 12);
		// With all twelve shown the more button hides.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_more).getVisibility());
		Backend.waitFor(() -> text(detail, R.id.note_btn_text).endsWith("北京一日游"));
	}

	@Test
	public void thankIsCountedOnceAndRememberedByPhoto() throws Exception {
		// Thanked discoveries are kept locally as ids each followed by a comma; 15 is stored
		// before the test.
		GeneralUtil.saveThank(mContext, "15,");
		DiscoveryDetailActivity detail = detail(5);
		View like = detail.findViewById(R.id.discovery_like);
		like.performClick();
		Backend.waitFor(() -> mServer.discovery(5).thanksCount == 1);
		Backend.waitFor(() -> !like.isClickable());
		// The new id is appended with its comma: 15, becomes 15,5,.
		assertEquals("15,5,", GeneralUtil.loadThank(mContext));
		assertEquals("thank", mServer.notices.get(0).type);
		assertEquals(1, mServer.notices.get(0).toUser);
		// Once thanked the button no longer counts: a second click leaves the server count at 1.
		like.performClick();
		Backend.run(300);
		assertEquals(1, mServer.discovery(5).thanksCount);
	}

	@Test
	public void commentAndReplyReachTheRightPeople() throws Exception {
		DiscoveryDetailActivity detail = detail(1);
		detail.findViewById(R.id.discovery_comment).performClick();
		Intent write = Backend.started(EditCommentActivity.class);
		EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class, write).setup().get();
		edit.findViewById(R.id.rightBtn).performClick();
		// Empty text is refused with a toast before anything is sent.
		assertEquals(mContext.getString(R.string.comment_can_not_empty), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.edit_detail)).setText("真美");
		edit.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(edit::isFinishing);
		assertEquals("comment", mServer.notices.get(0).type);
		assertEquals(1, mServer.notices.get(0).toUser);
		// Delivering the editor's OK to the detail makes it reload and show the new comment.
		shadowOf(detail).receiveResult(write, Activity.RESULT_OK, null);
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.comment_list);
		Backend.waitFor(() -> comments.getChildCount() == 1);

		// A comment by user 1 put straight into the server list, so a fresh detail shows two.
		BackendServer.Comment other = new BackendServer.Comment();
		other.discoveryId = 1;
		other.userId = 1;
		other.text = "谢谢";
		mServer.comments.add(other);
		DiscoveryDetailActivity again = detail(1);
		ViewGroup list = (ViewGroup) again.findViewById(R.id.comment_list);
		Backend.waitFor(() -> list.getChildCount() == 2);
		// Replying on the second row, user 1's comment; the reply editor titles itself with that
		// user's name.
		list.getChildAt(1).findViewById(R.id.comment_replay).performClick();
		Intent reply = Backend.started(EditCommentActivity.class);
		EditCommentActivity replying = Robolectric.buildActivity(EditCommentActivity.class, reply).setup().get();
		assertEquals("到这儿编辑部", text(replying, R.id.title_text));
		((EditText) replying.findViewById(R.id.edit_detail)).setText("不客气");
		replying.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(replying::isFinishing);
		// The reply is the second notice, typed reply rather than comment.
		assertEquals("reply", mServer.notices.get(1).type);
	}

	@Test
	public void shareToWeiboOrToFollowers() throws Exception {
		DiscoveryDetailActivity detail = detail(1);
		detail.findViewById(R.id.discovery_share).performClick();
		// Item 0 shares to weibo; with no weibo bound it opens the binding screen and shows a
		// toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.started(BindSNSActivity.class);
		assertEquals(mContext.getString(R.string.error_not_bind_weibo), ShadowToast.getTextOfLatestToast());
		mMe.weibo = new java.util.HashMap<String, String>(java.util.Map.of("uid", "555"));
		GeneralUtil.saveWeiboUserId(mContext, "555");
		detail.findViewById(R.id.discovery_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The record names discovery 1 and sharer 2.
		Backend.waitFor(() -> mServer.records.contains("weibo discovery 1 by 2"));

		// User 1 following user 2 gives user 2 a follower, so sharing to followers has someone to
		// reach.
		mServer.users.get(1).follows.add(2);
		detail.findViewById(R.id.discovery_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		EditShareMessageActivity message = Backend.open(EditShareMessageActivity.class);
		((EditText) message.findViewById(R.id.edit_detail)).setText("快来看");
		message.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(message::isFinishing);
		// Index 0 is the share notice, so the weibo share above added no notice.
		assertEquals("share", mServer.notices.get(0).type);
		assertEquals("快来看", mServer.notices.get(0).info);
	}

	@Test
	public void reportSomeoneElsesAndDeleteYourOwn() throws Exception {
		DiscoveryDetailActivity other = detail(1);
		other.findViewById(R.id.btn_setting).performClick();
		// On someone else's discovery, item 0 reports it, which the server counts in noHelp.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.waitFor(() -> mServer.discovery(1).noHelp == 1);

		DiscoveryDetailActivity own = detail(2);
		own.findViewById(R.id.btn_setting).performClick();
		// On one's own discovery the same item 0 deletes it and closes the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.waitFor(own::isFinishing);
		assertNull(mServer.discovery(2));
		ArrayList<Discovery> feed = (ArrayList<Discovery>) NetworkManager
				.getDiscoveries(mContext, "116.4", "39.9", "feed_all", 20, 0).get("discoveries");
		assertTrue(feed.stream().noneMatch(d -> d.getId() == 2));
	}

	@Test
	public void followAndUnfollowFromTheDetailAndTheUsersPage() throws Exception {
		DiscoveryDetailActivity detail = detail(1);
		TextView follow = (TextView) detail.findViewById(R.id.unfollow_somebody);
		follow.performClick();
		// Following updates the local following list, the server's list and notices.
		Backend.waitFor(() -> MyInfoInstance.getInstance().isMyFollowing(1));
		assertTrue(mMe.follows.contains(1));
		assertEquals("follow", mServer.notices.get(0).type);
		// After following, the button shows the unfollow label.
		assertEquals(mContext.getString(R.string.unfollow_somebody), follow.getText().toString());

		MyDiscoveryActivity page = Robolectric.buildActivity(MyDiscoveryActivity.class,
				new Intent().putExtra("user_id", "1")).setup().get();
		// On user 1's own page the same relation is undone by its follow button.
		page.findViewById(R.id.follow_btn).performClick();
		Backend.waitFor(() -> !MyInfoInstance.getInstance().isMyFollowing(1));
		assertFalse(mMe.follows.contains(1));
	}

	@Test
	public void aUsersPageShowsDiscoveriesRangeAndNetwork() throws Exception {
		// User 2 follows user 1, so user 2 is the first row of user 1's followers list.
		mServer.users.get(2).follows.add(1);
		MyDiscoveryActivity page = Robolectric.buildActivity(MyDiscoveryActivity.class,
				new Intent().putExtra("user_id", "1")).setup().get();
		GridView grid = (GridView) page.findViewById(R.id.discoveries);
		// User 1 has three discoveries; the grid fills in the background.
		Backend.waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("到这儿编辑部", text(page, R.id.user_name));
		assertEquals("北京", text(page, R.id.user_location));
		// The first cell opens the detail with that discovery in the extra.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Discovery first = (Discovery) Backend.started(DiscoveryDetailActivity.class).getSerializableExtra("activity_key_discovery");
		assertEquals("后海边的烤串", first.getDescription());

		// The range tab shows the map with one overlay per discovery, three here.
		page.findViewById(R.id.other_range_btn).findViewById(R.id.my_discovery_btn_content).performClick();
		com.baidu.mapapi.MapView map = (com.baidu.mapapi.MapView) page.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(3, map.getOverlays().size());

		// Network tab, then its followers tab; the first follower is user 2, whose page opens.
		page.findViewById(R.id.other_network_btn).findViewById(R.id.my_discovery_btn_content).performClick();
		page.findViewById(R.id.followers_btn).findViewById(R.id.my_discovery_btn_content).performClick();
		ListView friends = (ListView) page.findViewById(R.id.friend_list);
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		assertEquals("2", Backend.started(MyDiscoveryActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void followListsComeFromMyInfoAndOpenTheUser() throws Exception {
		// Follow lists are read from the local MyInfoInstance: one person followed and an empty
		// followers list.
		Follow lu = new Follow();
		lu.setUserId(1);
		lu.setUserName("到这儿编辑部");
		MyInfoInstance.getInstance().addToMyFollowing(lu);
		MyInfoInstance.getInstance().setMyFollowers(new ArrayList<Follow>());
		FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
		ListView list = (ListView) follows.findViewById(R.id.friend_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("到这儿编辑部", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals("1", Backend.started(MyDiscoveryActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void thePlaceOpensTheBigMapWhoseButtonsHandThePlacesOn() throws Exception {
		DiscoveryDetailActivity detail = detail(5);
		detail.findViewById(R.id.discovery_location_detail_in_map).performClick();
		BigMapActivity map = Backend.open(BigMapActivity.class);
		// Latitude is passed scaled by a million; dividing by 1e6 gives 39.9406.
		assertEquals(39.9406, map.getIntent().getDoubleExtra("discovery_lat", 0) / 1e6, 1e-6);
		map.findViewById(R.id.rightBtn).performClick();
		// Item 0 passes the place to an outside app through ACTION_VIEW, whose data carries the
		// latitude.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent viewer = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue(viewer.getDataString().contains("39.9406"));
	}
}
