/*
 * Shows the service terms from the provision_service layout under a navigation bar whose only
 * visible button is a back button labelled with the register string. Tapping that button finishes
 * the activity and returns to whatever started it.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

public class DaozherProvisionActivity extends Activity {
	private NavigationBar mNavigationBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provision_service);
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK,
				R.string.register, -1);
		mNavigationBar.setRightButtonGone();
		mNavigationBar.setTitle(getString(R.string.daozher_provision_service));
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
