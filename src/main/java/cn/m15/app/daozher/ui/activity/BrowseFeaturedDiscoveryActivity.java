/*
 * Discovery list that always loads the featured set, with both side navigation buttons hidden and
 * the search key suppressed.
 */
package cn.m15.app.daozher.ui.activity;

import android.os.Bundle;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationBar;

public class BrowseFeaturedDiscoveryActivity extends DiscoveryListActivity {
	private String TAG = "BrowseFeaturedDiscoveryActivity";
	private NavigationBar mNavigationBar;
	protected String mLoadType = "featured";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonGone();
		mNavigationBar.setRightButtonGone();
	}
	
	/**
	 * Returns mLoadType, which nothing in this class changes, so the type stays "featured".
	 */
	@Override
	protected String getLoadType() {
		return mLoadType;
	}
	
	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
