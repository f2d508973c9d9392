/*
 * Tells the user a newer version exists and opens its download URL. Version, url, upgrade flag and
 * log arrive as intent extras. An upgrade value of "0" makes the update optional with a cancel
 * button leading to MainActivity; any other value hides the left button so the only action is the
 * right one, which opens the URL through an ACTION_VIEW intent.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

public class UpdateVersionActivity extends BaseActivity {
	private NavigationBar mNavigationBar;
	TextView mTextTips;
	TextView mTextLog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setTitle(getString(R.string.update));
		
		final Intent intent = getIntent();
		String version = intent.getStringExtra("version");
		final String url = intent.getStringExtra("url");
		String upgrade = intent.getStringExtra("upgrade");
		String log = intent.getStringExtra("log");
		
		mTextTips = (TextView)findViewById(R.id.update_text);
		mTextLog = (TextView)findViewById(R.id.update_log);
		// The upgrade extra is required, since equals is called on it directly.
		if (upgrade.equals("0")) {
			mTextTips.setText(getString(R.string.update_version_tips) + version + " " + getString(R.string.update_notforce));
			mTextLog.setText(log);
			
			mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.cancel, -1);
			mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(UpdateVersionActivity.this, MainActivity.class);
					UpdateVersionActivity.this.startActivity(i);
					finish();
				}
			});
		} else {
			mNavigationBar.setLeftButtonGone();
			mTextTips.setText(getString(R.string.update_version_tips) + version + " " + getString(R.string.update_force));
			mTextLog.setText(log);
		}
		
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.next, -1);
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url captured at creation is parsed on each tap and handed to whatever
				// activity handles viewing it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onSearchRequested() {
		return true;
	}
	

}
