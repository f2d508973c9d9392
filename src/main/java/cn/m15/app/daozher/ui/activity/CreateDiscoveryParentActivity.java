/*
 * Lets the user start a new discovery from a camera shot or a gallery pick, and routes the results
 * that come back. onCreate binds the help link, and onResume binds the two image buttons. Each
 * button calls CameraUtil.checkSD, then either hands off to CameraUtil or shows a no-SD-card
 * toast. onActivityResult sets fromActivityResult, and Android calls it before onResume, so the
 * buttons are not rebound right after a handled result. A 1013 result opens
 * CreateDiscoveryActivity with the stored photo path, a 1024 reply with RESULT_OK opens
 * MyDiscoveryActivity for the current user id, and other results switch the main tab host back to
 * its last tab.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.CameraUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.NewDiscovery;

import com.mobclick.android.MobclickAgent;

public class CreateDiscoveryParentActivity extends BaseActivity {

	private static final String TAG = "CreateDiscoveryParentActivity";
	ImageView mCameraBtn;
	ImageView mLibBtn;
	/**
	 * True only from onActivityResult until the onResume that follows it, because onResume resets
	 * it to false every time.
	 */
	private boolean fromActivityResult = false;
	TextView mCreateHelp;

	@Override
	protected boolean isRootActivity() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_discovery_parent_activity);

		mCreateHelp = (TextView) findViewById(R.id.create_help);
		mCameraBtn = (ImageView) findViewById(R.id.creat_discovery_camera);
		mLibBtn = (ImageView) findViewById(R.id.creat_discovery_lib);

		mCreateHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CreateDiscoveryParentActivity.this,
						CreateHelpActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		MyLog.d(TAG,
				"onResumeonResumeonResumeonResumeonResumeonResumeonResume");
		if (!fromActivityResult) {
			CameraUtil.setContext(CreateDiscoveryParentActivity.this);
			mCameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CameraUtil.checkSD();
					if (CameraUtil.existSD) {
						CameraUtil.goCamear();
					} else {
						Toast.makeText(mActivity, R.string.none_sdcard,
								Toast.LENGTH_LONG).show();
					}
					// The analytics event is logged on every tap, whether or not an SD card was
					// found.
					MobclickAgent.onEvent(mActivity, "AddDiscoveryParentActivity",
							"PaiZhao");
				}
			});
			mLibBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CameraUtil.checkSD();
					if (CameraUtil.existSD) {
						CameraUtil.goGalleryPickPhoto();

					} else {
						Toast.makeText(mActivity, R.string.none_sdcard,
								Toast.LENGTH_LONG).show();
					}
					MobclickAgent.onEvent(mActivity, "AddDiscoveryParentActivity",
							"XuanZeTuPian");
				}
			});
		}

		fromActivityResult = false;
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MyLog.d(TAG,
				"onActivityResultonActivityResultonActivityResultonActivityResult");
		fromActivityResult = true;
		switch (requestCode) {
		case 1013:
			afterPhotoSuccess();
			break;
		case 1014:
			CameraUtil.afterCameraSuccess();
			break;
		case 1015:
			CameraUtil.afterPhotoPicked(data);
			break;
		case 1024:
			if (resultCode == RESULT_OK) {
				Intent _intent= new Intent(this, MyDiscoveryActivity.class);
				_intent.putExtra("user_id", MyInfoInstance
						.getInstance().getMyID(mActivity));
				startActivityForResult(_intent, 1019);
				break;
			}
			// not created: fall through and return to the previous tab
		default:
			// Clearing the flag here lets the next onResume rebind the buttons. A 1019 result also
			// lands here, so returning from MyDiscoveryActivity sends the user back to the tab
			// they came from.
			fromActivityResult = false;
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.lastTabId);
			break;
		}
	}

	private void afterPhotoSuccess() {
		Intent intent = new Intent(this, CreateDiscoveryActivity.class);
		// Reads whatever photo path the NewDiscovery singleton holds at this moment, and passes it
		// on as the create_discovery_photo_path extra.
		intent.putExtra("create_discovery_photo_path",
				NewDiscovery.getInstance().getPhotopath(mActivity));
		startActivityForResult(intent, 1024);

	}

}
