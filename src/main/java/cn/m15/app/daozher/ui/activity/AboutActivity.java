/*
 * Shows the about screen from a fixed layout. The navigation bar has a back-style left button that
 * closes the screen, and the right button is hidden.
 */
package cn.m15.app.daozher.ui.activity;

import android.os.Bundle;
import android.view.View;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

public class AboutActivity extends BaseActivity {

	private NavigationBar mNavigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar); 
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.me, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		mNavigationBar.setRightButtonGone();
	}

	/**
	 * Returning true without calling super keeps the search key from opening any search UI on this
	 * screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

}
