/*
 * Drives the browsing screens (nearby grid, another place, feed, topics, notes and a discovery's
 * surroundings) against a fresh BackendServer and a fixed location fix per test. Helpers seed
 * extra discoveries on the server, reach the adapter behind a list's refresh header, and click
 * rows by list position, where the header is row 0. Paging tests tap the last row to load more.
 * failing() forces one failed load first, so each test checks that a retry adds exactly one page
 * and no repeats. Segment buttons switch between orderings that keep their own loaded rows.
 */
package cn.m15.app.daozher.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.m15.app.daozher.Backend;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.Topic;
import cn.m15.app.daozher.ui.adapter.GridLikeViewAdapter;
import cn.m15.app.daozher.ui.widget.LoaderMoreView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Browse jobs: nearby, another place, the feed and the topics.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * New for each test and stopped in tearDown.
	 */
	private BackendServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = Backend.start();
		mContext = RuntimeEnvironment.getApplication();
		// Set after Backend.start, which clears it, so screens opened in the tests get a fix at
		// these coordinates.
		System.setProperty("baidu.location", "39.9087,116.3975,北京市东城区天安门广场");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Adds n discoveries by user 2 near Tiananmen, newest last. */
	static void addDiscoveries(BackendServer server, int n, String topicId) {
		// Ids continue from the list's size, so repeated calls do not reuse an id among added
		// items; with 6 items already present, the first added gets 106.
		for (int i = 0; i < n; i++) {
			BackendServer.Disc d = new BackendServer.Disc();
			d.id = 100 + server.discoveries.size();
			d.userId = 2;
			d.photoId = "3";
			// Latitude rises by 0.001 per item: item 0 at 39.910, item 29 at 39.939, so later
			// items lie slightly farther north.
			d.lat = String.valueOf(39.91 + i / 1000.0);
			d.lon = "116.40";
			d.description = "第" + i + "个";
			// Dated 10000 seconds before now plus i, so each item is one second newer than the
			// previous one and all are in the past.
			d.date = System.currentTimeMillis() / 1000 - 10000 + i;
			d.type = 1;
			d.topicId = topicId;
			server.discoveries.add(d);
		}
	}

	static ListAdapter wrapped(Activity activity, int list) {
		// A ListView with a header wraps its adapter in a HeaderViewListAdapter; the wrapped
		// adapter's index is the list position minus one.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	/** Clicks list row n (the refresh header is row 0) as the user would. */
	static void clickItem(Activity activity, int list, int n) {
		ListView view = (ListView) activity.findViewById(list);
		// getView comes from the list's own adapter, so n counts the header row; n is passed as
		// both position and id.
		view.performItemClick(view.getAdapter().getView(n, null, view), n, n);
	}

	/** Clicks list row n and waits for the request it starts to finish. */
	static void clickItemAndSettle(Activity activity, int list, int n) throws Exception {
		clickItem(activity, list, n);
		// The request counts as finished when the latest dialog, its progress dialog, has closed.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String distances(GridLikeViewAdapter grid) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			// Each grid row holds up to three cells; hidden cells are skipped, so a partial last
			// row adds no text.
			View row = grid.getView(i, null, null);
			for (int id : new int[] { R.id.discovery_distance1, R.id.discovery_distance2, R.id.discovery_distance3 })
				if (row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE)
					text.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		// trim drops the trailing space left by the last distance.
		return text.toString().trim();
	}

	@Test
	public void nearbyShowsTheClosestFirstAndFilters() throws Exception {
		BrowseNearbyDiscoveryActivity nearby = Robolectric.buildActivity(BrowseNearbyDiscoveryActivity.class).setup().get();
		GridLikeViewAdapter grid = (GridLikeViewAdapter) wrapped(nearby, R.id.gridview);
		Backend.waitFor(() -> grid.getCount() > 0);
		// Distance labels in grid order: the closest item first and the farthest last.
		assertEquals("就在附近 3.56公里 3.76公里 14.52公里 1068.21公里", distances(grid));

		nearby.findViewById(R.id.rightBtn).performClick();
		// Picking item 2 of the filter dialog reloads the grid and saves the chosen type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Backend.waitFor(() -> grid.getCount() == 1);
		assertEquals("南锣鼓巷的炸酱面", ((Discovery) grid.getItem(0)).getDescription());
		assertEquals("后海边的烤串", ((Discovery) grid.getItem(1)).getDescription());
		assertEquals("food", GeneralUtil.loadDiscoveryType(mContext));
	}

	@Test
	public void nearbyRefreshesAndLoadsMore() throws Exception {
		// Thirty extra discoveries make the results span more than one page.
		addDiscoveries(mServer, 30, "");
		BrowseNearbyDiscoveryActivity nearby = Robolectric.buildActivity(BrowseNearbyDiscoveryActivity.class).setup().get();
		GridLikeViewAdapter grid = (GridLikeViewAdapter) wrapped(nearby, R.id.gridview);
		// Eleven rows: ten grid rows plus a LoaderMoreView at index 10.
		Backend.waitFor(() -> grid.getCount() == 11);
		View more = grid.getView(10, null, null);
		assertTrue(more instanceof LoaderMoreView);
		// The first tap fails while the port is closed, the second succeeds, and the grid gains
		// exactly one row.
		Backend.failing(more::performClick);
		more.performClick();
		Backend.waitFor(() -> grid.getCount() == 12);
		assertEquals("陆家嘴的夜景", ((Discovery) grid.getItem(34)).getDescription());

		BackendServer.Disc added = new BackendServer.Disc();
		added.id = 99;
		added.userId = 2;
		added.photoId = "2";
		added.lat = "39.9087";
		added.lon = "116.3975";
		added.description = "刚刚发现的";
		// Added after the grid loaded, so only a refresh can bring it in.
		mServer.discoveries.add(added);
		ListView list = (ListView) nearby.findViewById(R.id.gridview);
		// Row 0 of the outer list is the refresh header, and its click refreshes from the first
		// page: the grid drops back to 11 rows with the new, closest discovery first.
		list.getAdapter().getView(0, null, list).performClick();
		Backend.waitFor(() -> grid.getCount() == 11 && "刚刚发现的".equals(((Discovery) grid.getItem(0)).getDescription()));
	}

	@Test
	public void nearbyWithoutAFixUsesTheLastPlaceAndSaysSo() throws Exception {
		// No fix: the screen falls back to the last place and shows an alert.
		System.clearProperty("baidu.location");
		BrowseNearbyDiscoveryActivity nearby = Robolectric.buildActivity(BrowseNearbyDiscoveryActivity.class).setup().get();
		GridLikeViewAdapter grid = (GridLikeViewAdapter) wrapped(nearby, R.id.gridview);
		Backend.waitFor(() -> grid.getCount() > 0);
		assertEquals("就在附近", distances(grid).split(" ")[0]);
		// Searches all dialogs shown so far, skipping progress dialogs, for an alert with the
		// location error message.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> !(dialog instanceof ProgressDialog)
				&& mContext.getString(R.string.gps_load_error).equals(shadowOf((AlertDialog) dialog).getMessage().toString())));
	}

	@Test
	public void travelToAnotherPlaceReloadsAroundIt() throws Exception {
		BrowseNearbyDiscoveryActivity nearby = Robolectric.buildActivity(BrowseNearbyDiscoveryActivity.class).setup().get();
		nearby.findViewById(R.id.leftBtn).performClick();
		Intent search = Backend.started(SearchCityActivity.class);
		SearchCityActivity city = Robolectric.buildActivity(SearchCityActivity.class, search).setup().get();
		// With no city entered, the search only shows a toast.
		city.findViewById(R.id.search_btn).performClick();
		assertEquals(mContext.getString(R.string.search_error_no_city), ShadowToast.getTextOfLatestToast());
		((EditText) city.findViewById(R.id.search_edit_city)).setText("上海");
		((EditText) city.findViewById(R.id.search_edit_area)).setText("外滩");
		city.findViewById(R.id.search_btn).performClick();
		ListView places = (ListView) city.findViewById(R.id.listview);
		// Two places come back; the second is picked, and its latitude is returned as a string.
		Backend.waitFor(() -> places.getAdapter().getCount() == 2);
		places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		Intent picked = shadowOf(city).getResultIntent();
		assertEquals("31.24", picked.getStringExtra("nearby_lat"));

		// The picked place is handed to the nearby screen by hand, which reloads the grid around
		// it.
		shadowOf(nearby).receiveResult(search, Activity.RESULT_OK, picked);
		GridLikeViewAdapter grid = (GridLikeViewAdapter) wrapped(nearby, R.id.gridview);
		Backend.waitFor(() -> grid.getCount() > 0 && "陆家嘴的夜景".equals(((Discovery) grid.getItem(0)).getDescription()));
	}

	@Test
	public void feedSegmentsKeepTheirListsAndOpenNotesOrDiscoveries() throws Exception {
		addDiscoveries(mServer, 20, "");
		BrowseLatestDiscoveryActivity feed = Robolectric.buildActivity(BrowseLatestDiscoveryActivity.class).setup().get();
		ListAdapter rows = wrapped(feed, R.id.list);
		// 21 rows on the first page. List position 21, counting the header, is the last wrapped
		// row, whose tap loads more, giving 25.
		Backend.waitFor(() -> rows.getCount() == 21);
		clickItem(feed, R.id.list, 21);
		Backend.waitFor(() -> rows.getCount() == 25);

		feed.findViewById(R.id.mid_Btn).performClick();
		// The middle segment lists two rows: row 1 opens a note and row 2 a discovery.
		Backend.waitFor(() -> rows.getCount() == 2);
		clickItem(feed, R.id.list, 1);
		assertEquals("1", Backend.started(NoteListActivity.class).getStringExtra("note_id"));
		clickItem(feed, R.id.list, 2);
		Discovery shown = (Discovery) Backend.started(DiscoveryDetailActivity.class).getSerializableExtra("activity_key_discovery");
		assertEquals("颐和园的昆明湖", shown.getDescription());

		feed.findViewById(R.id.mid_leftBtn).performClick();
		// Back on the left segment the 25 loaded rows are still there without a reload, so the
		// count is checked at once.
		assertEquals(25, rows.getCount());
		feed.findViewById(R.id.mid_rightBtn).performClick();
		// The right segment needs a logged-in user, so it opens login and shows the api_failed_2
		// toast.
		assertNotNull(Backend.started(LoginOrRegisterActivity.class));
		assertEquals(mContext.getString(R.string.api_failed_2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapBelowAPartialLastPageAddsNoRepeats() throws Exception {
		addDiscoveries(mServer, 45, "");
		BrowseLatestDiscoveryActivity feed = Robolectric.buildActivity(BrowseLatestDiscoveryActivity.class).setup().get();
		ListAdapter rows = wrapped(feed, R.id.list);
		Backend.waitFor(() -> rows.getCount() == 21);
		clickItemAndSettle(feed, R.id.list, 21);
		clickItemAndSettle(feed, R.id.list, 41);
		// After two loads the list holds 50 rows. Another tap at the new last position, 51, leaves
		// it at 50, so a short final page is not fetched again or repeated.
		assertEquals(50, rows.getCount());
		clickItemAndSettle(feed, R.id.list, 51);
		assertEquals(50, rows.getCount());

		addDiscoveries(mServer, 43, "2");
		// Forty-three more discoveries in topic 2 give its detail list the same paging test.
		DetailTopicActivity topic = Robolectric.buildActivity(DetailTopicActivity.class, new Intent().putExtra("topicid", "2")).setup().get();
		ListAdapter topicRows = wrapped(topic, R.id.list);
		Backend.waitFor(() -> topicRows.getCount() == 21);
		clickItemAndSettle(topic, R.id.list, 21);
		topic.findViewById(R.id.mid_rightBtn).performClick();
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Switching to the right segment and back keeps each ordering's rows: 21 on the right, 41
		// on the left.
		assertEquals(21, topicRows.getCount());
		topic.findViewById(R.id.mid_leftBtn).performClick();
		assertEquals(41, topicRows.getCount());
		clickItemAndSettle(topic, R.id.list, 41);
		assertEquals(45, topicRows.getCount());
		// Taps at 41 then 46 give 45 and stay at 45.
		clickItemAndSettle(topic, R.id.list, 46);
		assertEquals(45, topicRows.getCount());
	}

	@Test
	public void topicsListByTimeAndHotAndLoadMore() throws Exception {
		// Forty-three topics with ascending dates, enough for three pages in time order.
		for (int i = 0; i < 43; i++)
			mServer.topics.put("t" + i, new JSONObject().put("id", "t" + i).put("title", "话题" + i).put("description", "")
					.put("date", 1600000000 + i).put("owner", "1").put("slug", "t").put("readonly", "0"));
		// Nine thanks on discovery 3, placed in topic 1, make that topic come first in the hot
		// order.
		mServer.discovery(3).thanksCount = 9;
		mServer.discovery(3).topicId = "1";
		BrowserTopicListActivity topics = Robolectric.buildActivity(BrowserTopicListActivity.class).setup().get();
		ListAdapter rows = wrapped(topics, R.id.list);
		Backend.waitFor(() -> rows.getCount() == 21);
		assertEquals("城市的天际线", ((Topic) rows.getItem(0)).getTitle());
		clickItem(topics, R.id.list, 21);
		Backend.waitFor(() -> rows.getCount() == 41);

		topics.findViewById(R.id.mid_rightBtn).performClick();
		Backend.waitFor(() -> rows.getCount() > 0 && "胡同里的老味道".equals(((Topic) rows.getItem(0)).getTitle()));
		View row = rows.getView(0, null, null);
		// A tap on the title opens the topic's detail with its id.
		row.findViewById(R.id.topic_title).performClick();
		assertEquals("1", Backend.started(DetailTopicActivity.class).getStringExtra("topicid"));

		topics.findViewById(R.id.mid_leftBtn).performClick();
		assertEquals(41, rows.getCount());
		clickItem(topics, R.id.list, 41);
		Backend.waitFor(() -> rows.getCount() == 45);

		TopicTitlesListActivity titles = Robolectric.buildActivity(TopicTitlesListActivity.class).setup().get();
		ListAdapter titleRows = wrapped(titles, R.id.list);
		Backend.waitFor(() -> titleRows.getCount() == 21);
		// The title list's load more fails once, then the retry brings it from 21 to 41 rows.
		Backend.failing(() -> clickItem(titles, R.id.list, 21));
		clickItemAndSettle(titles, R.id.list, 21);
		assertEquals(41, titleRows.getCount());
	}

	/**
	 * Binds user 2 to Weibo both on the server and on the device and signs them in, so a share
	 * goes straight to the server.
	 */
	private void signInBoundToWeibo() {
		BackendServer.User user = mServer.users.get(2);
		user.weibo = new java.util.HashMap<String, String>(java.util.Map.of("uid", "555", "token", "t", "secret", "s", "name", "鹿鹿"));
		GeneralUtil.saveUserId(mContext, "2");
		GeneralUtil.saveSession(mContext, mServer.login(user));
		GeneralUtil.saveWeiboUserId(mContext, "555");
	}

	@Test
	public void topicDetailOrdersItsDiscoveriesAndShares() throws Exception {
		// Five thanks on discovery 4 change which discovery leads once the middle segment reorders
		// the list.
		mServer.discovery(4).thanksCount = 5;
		Intent open = new Intent().putExtra("topicid", "2");
		DetailTopicActivity topic = Robolectric.buildActivity(DetailTopicActivity.class, open).setup().get();
		ListAdapter rows = wrapped(topic, R.id.list);
		Backend.waitFor(() -> rows.getCount() == 2);
		assertEquals("城市的天际线", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
		assertEquals("登高望远，拍下城市的轮廓", ((TextView) topic.findViewById(R.id.topic_description)).getText().toString());
		assertEquals("陆家嘴的夜景", ((Discovery) rows.getItem(0)).getDescription());
		topic.findViewById(R.id.mid_Btn).performClick();
		Backend.waitFor(() -> rows.getCount() == 2 && "清晨的天安门广场".equals(((Discovery) rows.getItem(0)).getDescription()));
		clickItem(topic, R.id.list, 1);
		// The note is opened for a result with request code 1025.
		assertEquals(1025, shadowOf(topic).getNextStartedActivityForResult().requestCode);
		assertEquals("1", Backend.started(NoteListActivity.class).getStringExtra("note_id"));
		clickItem(topic, R.id.list, 2);
		assertNotNull(Backend.started(DiscoveryDetailActivity.class));

		// A user id but no Weibo binding, so sharing first sends the user to BindSNSActivity.
		GeneralUtil.saveUserId(mContext, "2");
		topic.findViewById(R.id.topic_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNotNull(Backend.started(BindSNSActivity.class));
		signInBoundToWeibo();
		topic.findViewById(R.id.topic_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The server logs a topic share with the topic's id and the sharing user's id.
		Backend.waitFor(() -> mServer.records.contains("weibo topic 2 by 2"));
	}

	@Test
	public void aNoteListsItsDiscoveriesAndShares() throws Exception {
		addDiscoveries(mServer, 20, "");
		// The last twenty added discoveries join note 1 and are dated now.
		for (BackendServer.Disc d : mServer.discoveries.subList(mServer.discoveries.size() - 20, mServer.discoveries.size())) {
			d.noteId = "1";
			d.date = System.currentTimeMillis() / 1000; // newer than the note's own two, which come first
		}
		NoteListActivity note = Robolectric.buildActivity(NoteListActivity.class, new Intent().putExtra("note_id", "1")).setup().get();
		ListView list = (ListView) note.findViewById(R.id.note_list);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		// Adapter row 0 is the note's header with its title and description.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("北京一日游", ((TextView) header.findViewById(R.id.note_title)).getText().toString());
		assertEquals("从天安门到后海的一天", ((TextView) header.findViewById(R.id.note_description)).getText().toString());
		// Row 2 holds the note's second discovery.
		list.getAdapter().getView(2, null, list).findViewById(R.id.note_discovery).performClick();
		Discovery shown = (Discovery) Backend.started(DiscoveryDetailActivity.class).getSerializableExtra("activity_key_discovery");
		assertEquals("后海边的烤串", shown.getDescription());

		signInBoundToWeibo();
		note.findViewById(R.id.rightBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Backend.waitFor(() -> mServer.records.contains("weibo note 1 by 2"));
		// One failed load, then the retry adds one row: 22 becomes 23.
		Backend.failing(() -> clickItem(note, R.id.note_list, 21));
		clickItemAndSettle(note, R.id.note_list, 21);
		assertEquals(23, list.getAdapter().getCount());
	}

	@Test
	public void aroundADiscoveryTheNearbyGridAndTheRoutes() throws Exception {
		// Fetches discovery 5 directly through NetworkManager and passes it in the intent, as the
		// app would.
		Discovery houhai = (Discovery) cn.m15.app.daozher.network.NetworkManager.getOneDiscovery(mContext, "5").get("discovery");
		DiscoveryDetailActivity detail = Robolectric.buildActivity(DiscoveryDetailActivity.class,
				new Intent().putExtra("activity_key_discovery", houhai)).setup().get();
		detail.findViewById(R.id.btn_jump_to_nearby).performClick();
		BrowseNearbyDiscoveryJumpToActivity jump = Backend.open(BrowseNearbyDiscoveryJumpToActivity.class);
		GridLikeViewAdapter grid = (GridLikeViewAdapter) wrapped(jump, R.id.gridview);
		Backend.waitFor(() -> grid.getCount() > 0);
		// The nearby grid opened from a discovery is centred on it, so the discovery itself comes
		// first.
		assertEquals("后海边的烤串", ((Discovery) grid.getItem(0)).getDescription());

		detail.findViewById(R.id.btn_get_directions).performClick();
		RoutePlanActivity route = Backend.open(RoutePlanActivity.class);
		com.baidu.mapapi.MapView map = (com.baidu.mapapi.MapView) route.findViewById(R.id.bmapView);
		route.findViewById(R.id.drive).performClick();
		// Driving draws one route overlay, transit swaps in a TransitOverlay at index 0, and
		// walking replaces it again.
		Backend.waitFor(() -> map.getOverlays().size() == 1 && map.getOverlays().get(0) instanceof com.baidu.mapapi.RouteOverlay);
		route.findViewById(R.id.transit).performClick();
		Backend.waitFor(() -> map.getOverlays().get(0) instanceof com.baidu.mapapi.TransitOverlay);
		route.findViewById(R.id.walk).performClick();
		Backend.waitFor(() -> !(map.getOverlays().get(0) instanceof com.baidu.mapapi.TransitOverlay));

		// Without a fix, asking for a route only shows a toast saying the current position is
		// unknown.
		System.clearProperty("baidu.location");
		RoutePlanActivity lost = Robolectric.buildActivity(RoutePlanActivity.class,
				new Intent().putExtra("target_lat", "39.94").putExtra("target_lon", "116.38")).setup().get();
		lost.findViewById(R.id.drive).performClick();
		assertEquals(mContext.getString(R.string.route_error_no_my_position), ShadowToast.getTextOfLatestToast());
	}
}
