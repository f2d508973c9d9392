/*
 * Discovery list with three tabs in the navigation bar: by time ("feed_all"), featured, and from
 * followed users ("follow"). Each tab sets mLoadType, marks itself pressed and re-styles the other
 * two. It then shows the parent's cached list for that type if that list is non-empty, or else
 * calls doLoadDiscovery. getLoadType reports mLoadType, so the type is set before doLoadDiscovery
 * runs.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

public class BrowseLatestDiscoveryActivity extends DiscoveryListActivity {
	private String TAG = "DiscoveryFeedListActivity";
	
    private NavigationBar mNavigationBar;
    private Context mContext = this;
    /**
     * Starts as "feed_all" to match the time tab being pressed in onCreate.
     */
    private String mLoadType = "feed_all";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar); 
		mNavigationBar.setLeftButtonGone();
		mNavigationBar.setRightButtonGone();
		mNavigationBar.setMidLeftButtonStyle(
				NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time, -1);
		mNavigationBar.setMidLeftButtonPressed();
		mNavigationBar.setMidButtonStyle(NavigationButton.NAVI_BTN_STYLE_MID, R.string.featured, -1);
		mNavigationBar.setMidRightButtonStyle(
				NavigationButton.NAVI_BTN_STYLE_MIDRIGHT, R.string.follow_somebody, -1);
		mNavigationBar.setMidLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadType = "feed_all";
				mNavigationBar.setMidLeftButtonPressed();
				// The other two tabs get their plain styles again.
				mNavigationBar.setMidButtonStyle(NavigationButton.NAVI_BTN_STYLE_MID, R.string.featured, -1);
				mNavigationBar.setMidRightButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDRIGHT, R.string.follow_somebody, -1);
				if (mFeedDiscoveries.size() != 0) {
					mDiscoveryListAdapter.setData(mFeedDiscoveries);
					// A non-empty cache is shown at once and scrolled to position 1; an empty one
					// triggers a load instead.
					mList.setSelection(1);
				} else {
					doLoadDiscovery();
				}
			}
		});
		mNavigationBar.setMidButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadType = "featured";
				mNavigationBar.setMidButtonPressed();
				mNavigationBar.setMidLeftButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time, -1);
				mNavigationBar.setMidRightButtonStyle(
						NavigationButton.NAVI_BTN_STYLE_MIDRIGHT, R.string.follow_somebody, -1);
				if (mFeatureDiscoveries.size() != 0) {
					mDiscoveryListAdapter.setData(mFeatureDiscoveries);
					mList.setSelection(1);
				} else {
					doLoadDiscovery();
				}
			}
		});
		mNavigationBar.setMidRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = MyInfoInstance.getInstance().getMyID(mActivity);
				// Without a stored user id the tab does not switch: the login screen is opened
				// with request code 1007 and a toast is shown.
				if (TextUtils.isEmpty(userId)) {
					Intent i = new Intent(BrowseLatestDiscoveryActivity.this, LoginOrRegisterActivity.class);
					startActivityForResult(i, 1007);
					Toast.makeText(BrowseLatestDiscoveryActivity.this, R.string.api_failed_2, Toast.LENGTH_LONG).show();
				} else {
					// An empty following list only warns; the tab still switches and loads.
					if (MyInfoInstance.getInstance().getMyFollowing().size() == 0) {
						Toast.makeText(BrowseLatestDiscoveryActivity.this, R.string.no_follow, Toast.LENGTH_LONG).show();
					}
					mLoadType = "follow";
					mNavigationBar.setMidButtonStyle(
							NavigationButton.NAVI_BTN_STYLE_MID, R.string.featured, -1);
					mNavigationBar.setMidLeftButtonStyle(
							NavigationButton.NAVI_BTN_STYLE_MIDLEFT, R.string.time, -1);
					mNavigationBar.setMidRightButtonPressed();
					if (mFollowDiscoveries.size() != 0) {
						mDiscoveryListAdapter.setData(mFollowDiscoveries);
						mList.setSelection(1);
					} else {
						doLoadDiscovery();
					}
				}
			}
		});
	}
	
	@Override
	protected String getLoadType() {
		return mLoadType;
	}
	
	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
