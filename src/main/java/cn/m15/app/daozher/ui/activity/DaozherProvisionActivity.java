package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationBar;

/**
 * Shows the service terms. The left button is labelled with the register string and only finishes
 * this screen.
 */
public class DaozherProvisionActivity extends Activity {
	private NavigationBar mNavigationBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provision_service);
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(3,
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
