/*
 * Shows two lists for the current user in one ListView: the accounts they follow and their
 * followers, both read once from MyInfoInstance in onCreate. Two MyDiscoveryButton tabs swap the
 * adapter's data between the lists. onBtnClickResult is the tabs' callback, and it sets
 * isFollowing, which the item click listener set up in init reads to decide which list a row index
 * refers to. Tapping a row opens MyDiscoveryActivity for that user. The ListView is hidden
 * whenever the selected list is empty.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Follow;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.ui.adapter.FollowListAdapter;
import cn.m15.app.daozher.ui.widget.MyDiscoveryButton;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class FollowActivity extends BaseActivity implements MyDiscoveryButton.MyDiscoveryBtnOnClickListener{
	private static final String TAG = "FollowActivity";
	private Context mContext = this;
	/**
	 * Replaced in onCreate by the lists from MyInfoInstance. The tab labels show the sizes read in
	 * init and are not updated afterwards.
	 */
	private ArrayList<Follow> mFollows = new ArrayList<Follow>();
	private ArrayList<Follow> mFollowers = new ArrayList<Follow>();
	private FollowListAdapter mFollowListAdapter;
	private NavigationBar mNavigationBar;
	private String mUId;
	MyDiscoveryButton followingBtn;
	MyDiscoveryButton followerBtn;
	ListView friendList;
	/**
	 * True while the following tab is shown; the item click listener reads it to choose which list
	 * a row index belongs to.
	 */
	private boolean isFollowing = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_activity);
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY, -1, R.drawable.home);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "FollowActivity", "FanHui");
				// Reports result code 999 to the caller before closing.
				setResult(999);
				finish();
			}
		});
		mNavigationBar.setRightButtonGone();
		
		mUId = MyInfoInstance.getInstance().getMyID(mContext);
		mFollows = MyInfoInstance.getInstance().getMyFollowing();
		mFollowers = MyInfoInstance.getInstance().getMyFollowers();
		followingBtn = (MyDiscoveryButton) findViewById(R.id.following_btn); 
		followingBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_FOLLOWING);
		followingBtn.setMyDiscoveryBtnOnClickListener(this); 
		followerBtn = (MyDiscoveryButton) findViewById(R.id.followers_btn); 
		followerBtn.setBtnType(MyDiscoveryButton.BUTTON_TYPE_FOLLOWER);
		followerBtn.setMyDiscoveryBtnOnClickListener(this);
		followingBtn.setBackground(R.drawable.me_button_left_selector);
		followerBtn.setBackground(R.drawable.me_button_right_selector);
		followingBtn.setSelected(true);
		
		friendList = (ListView) this.findViewById(R.id.friend_list); 
		mFollowListAdapter = new FollowListAdapter(mContext);
		
		// The returned location is not used here.
		MyLocation.getInstance(mContext).getLastKnownLocation();
		// init needs the buttons, the list and the adapter assigned above, so this call must stay
		// last.
		init();
	}
	
	@Override
	public void onBtnClickResult(int type) {
		// Each case sets both buttons' selected state, the flag, the list's visibility and the
		// adapter's data together, so the tab shown and the list clicked always match.
		switch (type) {
		case MyDiscoveryButton.BUTTON_TYPE_FOLLOWER:
			MobclickAgent.onEvent(mContext, "FollowActivity", "ChaKanFenSiLieBiao");
			followingBtn.setSelected(false);
			followerBtn.setSelected(true);
			isFollowing = false;
			// update list
			if (mFollowers.isEmpty()) {
				friendList.setVisibility(View.GONE);
			}else {
				friendList.setVisibility(View.VISIBLE);
			}
			mFollowListAdapter.setData(mFollowers);
			// Setting the adapter again after setData makes the ListView rebuild its rows from the
			// new list.
			friendList.setAdapter(mFollowListAdapter);
			break;
		case MyDiscoveryButton.BUTTON_TYPE_FOLLOWING:
			MobclickAgent.onEvent(mContext, "FollowActivity", "ChaKanGuanZhuLieBiao");
			followingBtn.setSelected(true);
			followerBtn.setSelected(false);
			isFollowing = true;
			// update list
			if (mFollows.isEmpty()) {
				friendList.setVisibility(View.GONE);
			}else {
				friendList.setVisibility(View.VISIBLE);
			}
			mFollowListAdapter.setData(mFollows);
			friendList.setAdapter(mFollowListAdapter);
			break;
		default:
			break;
		}
	}
	
	@Override
    public boolean onSearchRequested() {
        return true;
    }
	
	private void init() {
		// The sizes are passed as string arguments to the format resources, so 5 follows gives the
		// argument "5".
		followingBtn.setContentText(getString(R.string.following, mFollows.size() + ""));
		followerBtn.setContentText(getString(R.string.follower, mFollowers.size() + ""));
		
		followingBtn.setBackground(R.drawable.me_button_left_selector);
		followerBtn.setBackground(R.drawable.me_button_right_selector);
		mFollowListAdapter.setData(mFollows);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The footer is added before setAdapter because older Android versions reject footer views
		// added after an adapter is set. The footer occupies the position just past the last
		// entry.
		friendList.addFooterView(layoutInflater.inflate(R.layout.transparent_layer, null));
		friendList.setAdapter(mFollowListAdapter);
		isFollowing = true;
		
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent i;
				// the footer view has no entry in the list
				if (isFollowing) {
					MobclickAgent.onEvent(mContext, "FollowActivity", "ChaKanWoDeGuanZhuXiangQing");
					// With 3 entries the footer sits at position 3, so any position at or past the
					// list size is ignored.
					if (position >= mFollows.size()) {
						return;
					}
				}else {
					MobclickAgent.onEvent(mContext, "FollowActivity", "ChaKanFenSiXiangQing");
					if (position >= mFollowers.size()) {
						return;
					}
				}
				
				i = new Intent(mActivity, MyDiscoveryActivity.class);
				
				if (isFollowing) {
					// The id is passed as a string extra under "user_id".
					i.putExtra("user_id", mFollows.get(position).getUserId() + "");
				}else {
					i.putExtra("user_id", mFollowers.get(position).getUserId() + "");
				}
				startActivityForResult(i, 1019);
			}
		});
		
		// This matches the initial following tab: an empty list hides the whole ListView, footer
		// included.
		if (mFollows.isEmpty()) {
			friendList.setVisibility(View.GONE);
		}else {
			friendList.setVisibility(View.VISIBLE);
		}
	}
}
