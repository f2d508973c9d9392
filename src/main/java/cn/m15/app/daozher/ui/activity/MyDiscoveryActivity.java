/*
 * Shows one user's profile: a header with name, location, avatar and medal, above three panes (a
 * grid of discoveries, a map of where they were made, and a follow list) that MyDiscoveryButton
 * callbacks switch between. onCreate checks through MyInfoInstance.isMe whether the profile is the
 * current user's own, wires the buttons, starts the shared Baidu map manager and runs
 * UserQueryTask. The task's listener getUserData fills the fields, then setUserInfo fills each
 * pane. The follow button runs FollowTask or UnFollowTask, whose listeners update MyInfoInstance's
 * shared following set and the button label. Result code 999 closes this page and every profile
 * page opened under it.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.adapter.FollowListAdapter;
import cn.m15.app.daozher.ui.adapter.GridViewAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.FollowTask;
import cn.m15.app.daozher.ui.tasks.UnFollowTask;
import cn.m15.app.daozher.ui.tasks.UserQueryTask;
import cn.m15.app.daozher.ui.widget.MyDiscoveryButton;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.imageloader.ImageLoader;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets tab clicks through onBtnClickResult, and the Baidu map lifecycle through MapActivity.
 */
public class MyDiscoveryActivity extends MapActivity implements
		MyDiscoveryButton.MyDiscoveryBtnOnClickListener {

	private static final String TAG = "MyDiscoveryActivity";

	/**
	 * Used as the context for tasks, analytics events, toasts and string lookups.
	 */
	private Activity mContext = MyDiscoveryActivity.this;
	private NavigationBar mNavigationBar;

	MyDiscoveryButton dicoveryBtn;
	MyDiscoveryButton rageBtn;
	/**
	 * Stays null on the user's own homepage, so every use is guarded by isMyHomepage being false.
	 */
	MyDiscoveryButton networkBtn = null;
	MyDiscoveryButton followerBtn;
	MyDiscoveryButton followingBtn;

	/**
	 * onCreate overwrites this from MyInfoInstance.isMe before anything reads it.
	 */
	boolean isMyHomepage = true;
	String mUsername;
	String mAvatar;
	String mAddress;
	String mMedal;
	String mRange;
	
	ArrayList<Follow> refollows;
	ArrayList<Follow> refollowers;
	ArrayList<Discovery> rediscoveries;
	
	private String mUId;
	private GridView discoveriesView;
	GridViewAdapter gridViewAdapter;
	private MapView rangeView;
	private MapController mc;
	private View networkView;

	ImageView mUserIconView;
	TextView mUserNameText;
	TextView mUserLocationText;
	ImageView mMedalView;

	TextView mFollowBtn;
	ListView friendList;

	/**
	 * Bounds in microdegrees, the same unit initMap gets by multiplying degrees by 1E6, so
	 * 72000000 is 72 degrees of longitude.
	 */
	private final int CHINA_WEST = 72000000;
	private final int CHINA_EAST = 136000000;
	private final int CHINA_NORTH = 53000000;
	private final int CHINA_SOUTH = 3000000;

	/**
	 * These start as empty lists so the isEmpty checks in onBtnClickResult and getUserData work
	 * before any query result arrives.
	 */
	ArrayList<Follow> mFollows = new ArrayList<Follow>();
	ArrayList<Follow> mFollowers = new ArrayList<Follow>();
	ArrayList<Discovery> mDiscoveries = new ArrayList<Discovery>();

	private FollowListAdapter mFollowListAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_discovery_activity);

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY,
				-1, R.drawable.home);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each analytics event goes under a different category for the user's own page and
				// for someone else's.
				if (isMyHomepage) {
					MobclickAgent.onEvent(mContext, "MyDiscoveryActivity",
							"FanHui");
				} else {
					MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity",
							"FanHui");
				}
				// Code 999 reaches the parent's onActivityResult, which sets it again and
				// finishes, so a stack of profile pages all close.
				setResult(999);
				finish();
			}
		});

		mNavigationBar.setRightButtonGone();

		Intent intent = getIntent();
		// The profile to show. The list click handler in setNetworkView sets this extra when it
		// opens another profile.
		mUId = intent.getStringExtra("user_id");

		isMyHomepage = MyInfoInstance.getInstance().isMe(mContext, mUId);

		mUserNameText = (TextView) findViewById(R.id.user_name);
		mUserLocationText = (TextView) findViewById(R.id.user_location);
		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		mMedalView = (ImageView) findViewById(R.id.user_medal);

		mUserIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "MyDiscoveryActivity", "DianJiZiJiTouXiang");
			}
		});
		
		mFollowBtn = (TextView) findViewById(R.id.follow_btn);
		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Membership is checked at tap time against the shared following set, which the
				// two task listeners keep current. Integer.parseInt throws NumberFormatException
				// if the id is not numeric.
				if (MyInfoInstance.getInstance().isMyFollowing(
						Integer.parseInt(mUId))) {
					new UnFollowTask(mContext, unfollowTaskResultListener, true)
							.execute(mUId);
					
					MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity", "QuXiaoGuanZhu");
				} else {
					new FollowTask(mContext, followTaskResultListener, true)
							.execute(mUId);
					
					MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity", "TianJiaGuanZhu");
				}
			}
		});

		View otherHomePageBtnView = findViewById(R.id.others_homepage);
		View myHomePageBtnView = findViewById(R.id.my_homepage);
		// Own homepage uses a two-button group (left and right selectors). Another user's page
		// uses three, with network in the middle slot's right.
		if (isMyHomepage == true) {
			myHomePageBtnView.setVisibility(View.VISIBLE);
			otherHomePageBtnView.setVisibility(View.GONE);
			dicoveryBtn = (MyDiscoveryButton) findViewById(R.id.my_discovery_btn);
			rageBtn = (MyDiscoveryButton) findViewById(R.id.my_range_btn);

			dicoveryBtn.setBackground(R.drawable.me_button_left_selector);
			rageBtn.setBackground(R.drawable.me_button_right_selector);

			mFollowBtn.setVisibility(View.GONE);
		} else {
			myHomePageBtnView.setVisibility(View.GONE);
			otherHomePageBtnView.setVisibility(View.VISIBLE);
			dicoveryBtn = (MyDiscoveryButton) findViewById(R.id.other_discovery_btn);
			rageBtn = (MyDiscoveryButton) findViewById(R.id.other_range_btn);
			networkBtn = (MyDiscoveryButton) findViewById(R.id.other_network_btn);

			dicoveryBtn.setBackground(R.drawable.me_button_left_selector);
			rageBtn.setBackground(R.drawable.me_button_mid_selector);
			networkBtn.setBackground(R.drawable.me_button_right_selector);

			// When getMyID returns null the follow button is hidden. Otherwise its label shows the
			// current follow state.
			if (MyInfoInstance.getInstance().getMyID(mContext) == null) {
				mFollowBtn.setVisibility(View.GONE);
			} else {
				if (MyInfoInstance.getInstance().isMyFollowing(
						Integer.parseInt(mUId))) {
					mFollowBtn.setText(R.string.unfollow_somebody);
				} else {
					mFollowBtn.setText(R.string.follow_somebody);
				}
			}
		}

		// These types are the case values switched on in onBtnClickResult.
		dicoveryBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_DISCOVERY);
		dicoveryBtn.setMyDiscoveryBtnOnClickListener(this);

		rageBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_RANGE);
		rageBtn.setMyDiscoveryBtnOnClickListener(this);

		// Only another user's page has the network tab.
		if (isMyHomepage == false) {
			networkBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_NETWORK);
			networkBtn.setMyDiscoveryBtnOnClickListener(this);
		}

		// Init discoveriesView
		discoveriesView = (GridView) findViewById(R.id.discoveries);
		gridViewAdapter = new GridViewAdapter(mContext);

		// Init rangeView
		DaozherApp app = (DaozherApp) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new DaozherApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		rangeView = (MapView) findViewById(R.id.map);
		rangeView.setBuiltInZoomControls(true);
		mc = rangeView.getController();

		// Init networkView
		networkView = findViewById(R.id.network);
		friendList = (ListView) findViewById(R.id.friend_list);
		mFollowListAdapter = new FollowListAdapter(mContext);

		// The discovery grid is the pane shown first. The map and network panes stay hidden until
		// their tabs are picked.
		discoveriesView.setVisibility(View.VISIBLE);
		rangeView.setVisibility(View.GONE);
		networkView.setVisibility(View.GONE);

		// Placeholder until setUserBaseInfo binds the real avatar.
		mUserIconView.setImageResource(R.drawable.avatar);

		followerBtn = (MyDiscoveryButton) findViewById(R.id.followers_btn);
		followerBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_FOLLOWER);
		followerBtn.setMyDiscoveryBtnOnClickListener(this);

		followingBtn = (MyDiscoveryButton) findViewById(R.id.following_btn);
		followingBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_FOLLOWING);
		followingBtn.setMyDiscoveryBtnOnClickListener(this);

		MyLocationEntity location = MyLocation.getInstance(mContext)
				.getLastKnownLocation();

		// The query takes the id, longitude, latitude and "all", in that order. Its result comes
		// back on getUserData.
		new UserQueryTask(mContext, getUserData, true).execute(mUId,
				location.getLon(), location.getLat(), "all");
	}

	BaseAsyncTask.TaskResultListener getUserData = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				// Values are read by key from the task's map with unchecked casts.
				mUsername = (String) res.get("username");
				mAvatar = (String) res.get("avatar");
				mAddress = (String) res.get("address");
				mRange = (String) res.get("range");
				mMedal = (String) res.get("medal");
				mFollows = (ArrayList<Follow>) res.get("follows");
				mFollowers = (ArrayList<Follow>) res.get("followers");
				mDiscoveries = (ArrayList<Discovery>) res.get("discoveries");
				// Only on the user's own profile does the fetched follows list replace the shared
				// following set that the follow buttons on other pages consult.
				if (MyInfoInstance.getInstance().isMe(mContext, mUId)) {
					MyInfoInstance.getInstance().setMyFollowing(mFollows);
				}
				setUserInfo();
			}
			
			// Runs even when the query failed. In that case mDiscoveries keeps its earlier list,
			// at first empty, and the grid is hidden.
			if (mDiscoveries.isEmpty()){
				discoveriesView.setVisibility(View.GONE);
			}else{
				discoveriesView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onBtnClickResult(int type) {
		// Each case marks its own button as selected, clears the others, and shows one pane.
		switch (type) {
		case MyDiscoveryButton.BUTTON_TYPE_DISCOVERY:
			if (isMyHomepage == true) {
				MobclickAgent.onEvent(mContext, "MyDiscoveryActivity",
						"FaXian");
			} else {
				MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity",
						"FaXian");
			}
			dicoveryBtn.setSelected(true);
			rageBtn.setSelected(false);
			if (isMyHomepage == false) {
				networkBtn.setSelected(false);
			}
			// An empty list hides the grid rather than showing it with no items.
			if (mDiscoveries.isEmpty()){
				discoveriesView.setVisibility(View.GONE);
			}else{
				discoveriesView.setVisibility(View.VISIBLE);
			}
			rangeView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
			break;
		case MyDiscoveryButton.BUTTON_TYPE_RANGE:
			if (isMyHomepage == true) {
				MobclickAgent.onEvent(mContext, "MyDiscoveryActivity","ZuJi");
			} else {
				MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity", "ZuJi");
			}
			dicoveryBtn.setSelected(false);
			rageBtn.setSelected(true);
			if (isMyHomepage == false) {
				networkBtn.setSelected(false);
			}
			
			// The map only appears when there are discoveries to pin. With none, both panes are
			// hidden.
			if (mDiscoveries.isEmpty()){
				rangeView.setVisibility(View.GONE);
				discoveriesView.setVisibility(View.GONE);
			}else{
				rangeView.setVisibility(View.VISIBLE);
				discoveriesView.setVisibility(View.GONE);
			}
			
			networkView.setVisibility(View.GONE);
			break;
		case MyDiscoveryButton.BUTTON_TYPE_NETWORK:
			MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity",
					"GuanZhuQuan");
			dicoveryBtn.setSelected(false);
			rageBtn.setSelected(false);
			if (isMyHomepage == false) {
				networkBtn.setSelected(true);
			}
			discoveriesView.setVisibility(View.GONE);
			rangeView.setVisibility(View.GONE);
			networkView.setVisibility(View.VISIBLE);
			// The network tab's buttons mark the list it shows: following, which setNetworkView
			// loads first, until followers are picked.
			followingBtn.setSelected(isFollowing);
			followerBtn.setSelected(!isFollowing);
			break;

		case MyDiscoveryButton.BUTTON_TYPE_FOLLOWER:
			MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity", "FenSi");
			followerBtn.setSelected(true);
			followingBtn.setSelected(false);

			// Flipping isFollowing together with setData keeps the list click handler reading the
			// list that is shown.
			isFollowing = false;
			mFollowListAdapter.setData(mFollowers);
			// setAdapter is called again so the list redraws with the new data.
			friendList.setAdapter(mFollowListAdapter);

			break;

		case MyDiscoveryButton.BUTTON_TYPE_FOLLOWING:
			MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity", "GuanZhu");
			followerBtn.setSelected(false);
			followingBtn.setSelected(true);

			isFollowing = true;
			mFollowListAdapter.setData(mFollows);
			friendList.setAdapter(mFollowListAdapter);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		DaozherApp app = (DaozherApp) this.getApplication();
		// Pairs with the start in onResume and onCreate, so the map manager runs only while this
		// page is in front.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		DaozherApp app = (DaozherApp) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

	/**
	 * 由于百度地图sdk需要，在activity中实现该方法
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Builds a bounding box of discovery points in microdegrees, pins every discovery, then
	 * centres and zooms to the box. For points (30.5, 114.3) and (31.2, 121.5) the box is
	 * 30500000..31200000 by 114300000..121500000, the centre is (30850000, 117900000) and the span
	 * is 700000 by 7200000.
	 */
	private void initMap() {
		int minLat = 0, maxLat = 0, minLong = 0, maxLong = 0;

		Log.d(TAG, "minLat:" + minLat);
		Log.d(TAG, "maxLat:" + maxLat);
		Log.d(TAG, "minLong:" + minLong);
		Log.d(TAG, "maxLong:" + maxLong);

		for (int i = 0; i < mDiscoveries.size(); i++) {
			// Degrees times 1E6 gives the integer microdegrees GeoPoint takes. A value that is not
			// a number throws NumberFormatException.
			int latitude = (int) (Double.parseDouble(mDiscoveries.get(i)
					.getLat()) * 1E6);
			int longitude = (int) (Double.parseDouble(mDiscoveries.get(i)
					.getLon()) * 1E6);

			// Only points inside China widen the visible span
			if (latitude >= CHINA_SOUTH && latitude <= CHINA_NORTH
					&& longitude >= CHINA_WEST && longitude <= CHINA_EAST) {
				MyLog.d(TAG, "latitude:" + latitude);
				MyLog.d(TAG, "longitude:" + longitude);

				// A minLat of 0 means no point has been seen yet, so the first point in bounds
				// sets both the min and the max.
				if (minLat == 0) {
					minLat = latitude;
					maxLat = latitude;

					minLong = longitude;
					maxLong = longitude;
				} else {
					minLat = Math.min(minLat, latitude);
					minLong = Math.min(minLong, longitude);

					maxLat = Math.max(maxLat, latitude);
					maxLong = Math.max(maxLong, longitude);
				}
			}

			// Add an pin to the mapview
			GeoPoint gp = new GeoPoint(latitude, longitude);
			MyOverlay myOverlay1 = new MyOverlay(mContext, false);
			myOverlay1.setGeoPoint(gp);
			rangeView.getOverlays().add(myOverlay1);

		}

		// When no point falls inside the bounds, the view falls back to the whole bounding box.
		if (minLat == 0) {
			minLat = CHINA_SOUTH;
			maxLat = CHINA_NORTH;

			minLong = CHINA_WEST;
			maxLong = CHINA_EAST;
		}

		Log.d(TAG, "minLat:" + minLat);
		Log.d(TAG, "maxLat:" + maxLat);
		Log.d(TAG, "minLong:" + minLong);
		Log.d(TAG, "maxLong:" + maxLong);

		GeoPoint midGP = new GeoPoint((minLat + maxLat) / 2,
				(minLong + maxLong) / 2);
		mc.animateTo(midGP);
		// make sure all points of an element can be seen in the mapview
		mc.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLong - minLong));

	}

	private void setUserInfo() {
		// The header goes first. Each pane then reads the fields that getUserData just set, and
		// only another user's page has a network pane.
		setUserBaseInfo();
		setDiscoveryView();
		setRangeView();
		if (isMyHomepage == false) {
			setNetworkView();
		}
	}

	private void setUserBaseInfo() {
		mUserNameText.setText(mUsername);
		mUserLocationText.setText(mAddress);

		MyLog.d(TAG, "http://media.app.example/avatars/" + mAvatar + "/avatar_2x.jpg");

		// setUserIcon and mMedal
		if (!TextUtils.isEmpty(mMedal)) {
			ImageLoaderInstance.getInstance().bind(
					mMedalView,
					GeneralUtil.buildURL(mContext,
							"http://media.app.example/medal/", mMedal,
							mContext.getString(R.string.avatar_medal)),
					null);

			mMedalView.setVisibility(View.VISIBLE);
		} else {
			mMedalView.setVisibility(View.GONE);
		}

		ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(
				mUserIconView,
				GeneralUtil.buildURL(mContext, "http://media.app.example/avatars/",
						mAvatar, mContext.getString(R.string.avatar_avatar)),
				null);

		// If the image loader cannot bind the avatar URL, the bundled default avatar is shown.
		if (result != ImageLoader.BindResult.OK) {
			mUserIconView.setImageResource(R.drawable.avatar);
		}
	}

	private void setDiscoveryView() {
		// The button shows the discovery count. The method also returns the page to the discovery
		// tab.
		dicoveryBtn.setContentText(mDiscoveries.size() + "");
		dicoveryBtn.setSelected(true);
		rageBtn.setSelected(false);
		if (isMyHomepage == false) {
			networkBtn.setSelected(false);
		}

		discoveriesView.setVisibility(View.VISIBLE);
		rangeView.setVisibility(View.GONE);
		networkView.setVisibility(View.GONE);

		gridViewAdapter.setData(mDiscoveries);

		discoveriesView.setAdapter(gridViewAdapter);
		discoveriesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (isMyHomepage == true) {
					MobclickAgent.onEvent(mContext, "MyDiscoveryActivity",
							"ChaKanXiangQing");
				} else {
					MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity",
							"FaXianXiangQing");
				}

				// Skips positions past the list, so a tap there does nothing.
				if (position < mDiscoveries.size()) {
					Bundle mExtras = new Bundle();

					Discovery discovery = mDiscoveries.get(position);
					// Each discovery is stamped with the profile owner's id, name, avatar and
					// medal before it goes to the detail page.
					discovery.setUserId(Integer.parseInt(mUId));
					discovery.setUserName(mUsername);
					discovery.setAvatarId(mAvatar);
					discovery.setMedal(mMedal);

					mExtras.putSerializable(
							"activity_key_discovery",
							discovery);

					Intent i = new Intent(MyDiscoveryActivity.this,
							DiscoveryDetailActivity.class);
					i.putExtras(mExtras);
					// A 999 result from the detail page also closes this page, through
					// onActivityResult.
					startActivityForResult(i, 1018);
				}
			}
		});
	}

	private void setRangeView() {
		// The fractional part is cut off at the first dot, so "12.7" becomes "12", shown with the
		// km string after a space.
		int index = mRange.indexOf(".");
		if (index != -1) {
			mRange = mRange.substring(0, index);
		}
		rageBtn.setContentText(mRange + " " + getText(R.string.km));
		
		initMap();
	}

	private void setNetworkView() {
		// The network button shows follows plus followers. For example, 3 and 5 give "8".
		networkBtn.setContentText(mFollows.size() + mFollowers.size() + "");
		followingBtn
				.setContentText(getString(R.string.following, mFollows.size()
						+ ""));
		followerBtn
				.setContentText(getString(R.string.follower, mFollowers.size()
						+ ""));
		followingBtn.setBackground(R.drawable.me_button_left_selector);
		followerBtn.setBackground(R.drawable.me_button_right_selector);

		mFollowListAdapter.setData(mFollows);
		// The footer is added before setAdapter, which older ListView versions require. Its row
		// sits at position size(), and the click handler ignores it.
		friendList.addFooterView(LayoutInflater.from(this).inflate(
				R.layout.transparent_layer, null));

		friendList.setAdapter(mFollowListAdapter);

		// The list starts on follows, matching the setData call above.
		isFollowing = true;

		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Bundle bundle = new Bundle();

				// isFollowing tells this handler which list the adapter currently shows. The
				// follower and following cases of onBtnClickResult and setNetworkView keep it in
				// step with setData.
				if (isFollowing) {
					MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity",
							"GuanZhuXiangQing");
					// The footer view has no entry in the list
					if (position >= mFollows.size()) {
						return;
					}
					bundle.putString("user_id", mFollows.get(position)
							.getUserId() + "");
				} else {
					MobclickAgent.onEvent(mContext, "OtherDiscoveryActivity",
							"FenSiXiangQing");
					if (position >= mFollowers.size()) {
						return;
					}
					bundle.putString("user_id", mFollowers.get(position)
							.getUserId() + "");
				}
				// Opens another instance of this activity for the tapped user, so profiles can
				// nest. Code 999 closes them all.
				Intent i = new Intent(MyDiscoveryActivity.this,
						MyDiscoveryActivity.class);
				i.putExtras(bundle);
				startActivityForResult(i, 1019);
			}
		});
	}

	/**
	 * Shared with onBtnClickResult and the list click handler. setNetworkView sets it to true.
	 */
	boolean isFollowing = false;

	@Override
	public boolean onSearchRequested() {
		// Returning true without calling super means the search key opens no search UI.
		return true;
	}

	BaseAsyncTask.TaskResultListener followTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				Toast.makeText(mContext, R.string.follow_somebody_sucess,
						Toast.LENGTH_SHORT).show();

				// Builds a Follow from the profile fields so the shared following set holds the
				// user without a new query.
				Follow f = new Follow();
				f.setUserId(Integer.parseInt(mUId));
				f.setUserName(mUsername);
				f.setAvatarId(mAvatar);

				MyInfoInstance.getInstance().addToMyFollowing(f);

				mFollowBtn.setText(R.string.unfollow_somebody);
			}
		}
	};

	BaseAsyncTask.TaskResultListener unfollowTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				Toast.makeText(mContext, R.string.unfollow_somebody_sucess,
						Toast.LENGTH_SHORT).show();

				// Removes the user from the shared set, so isMyFollowing returns false on the next
				// tap.
				MyInfoInstance.getInstance().removeMyFollowing(
						Integer.parseInt(mUId));

				mFollowBtn.setText(R.string.follow_somebody);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a 999 from any child page on up and closes this page. super runs in every case.
		if (resultCode == 999) {
			setResult(999);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
