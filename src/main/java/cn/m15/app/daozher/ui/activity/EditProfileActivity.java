/*
 * Edits the user's name, city and avatar. Tapping the avatar opens the CameraUtil dialog, and
 * results come back through onActivityResult, where a finished photo is decoded into the static
 * bitmap. Update first checks name and city. With a new bitmap it uploads the image, then sends
 * the profile with the returned photo id. Without one it sends the profile with the stored avatar
 * id. The stored profile changes only after the server accepts it.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.CameraUtil;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.ImageUploaderTask;
import cn.m15.app.daozher.ui.tasks.ProfileUploadTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.imageloader.ImageLoader;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

public class EditProfileActivity extends BaseActivity {
	private static final String TAG = "EditProfileActivity";
	private NavigationBar mNavigationBar;
	private EditText mRealNameEditText;
	private ImageView mChangePhotoView;
	private EditText mCityEditText;

	private String mCity;
	private String mRealyNmae;
	/**
	 * Static, so it outlives this instance and onCreate does not reset it; a bitmap decoded in an
	 * earlier visit is still uploaded by a later Update.
	 */
	private static Bitmap bitmap;
	private TextView mTips;

	private String mOurPhotoSDBasePath;
	private String mOurPhotoSDPath;

	private String mUserName;
	private String mUserAddress;
	private String mUserAvatar;

	private static final int PHOTO_SUCCESS = 100;
	private static final int CAMERA_SUCCESS = 101;
	private static final int PICK_SUCCESS = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_profile);

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.me, -1);
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.upload_profile, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "EditProfileActivity", "FanHui");
				finish();
			}
		});

		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "EditProfileActivity", "GenXin");

				mUserName = mRealNameEditText.getText().toString();
				mUserAddress = mCityEditText.getText().toString();
				// Starts as the stored avatar id and is replaced by the uploaded photo id when a
				// new image is sent.
				mUserAvatar = MyInfoInstance.getInstance().getMyAvatar(mActivity);

				if (TextUtils.isEmpty(mUserName)) {
					Toast.makeText(EditProfileActivity.this, R.string.name_empty, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(mUserAddress)) {
					Toast.makeText(EditProfileActivity.this, R.string.address_empty, Toast.LENGTH_LONG).show();
				} else {
					// A new image turns the update into two requests: ImageUploaderTask, then
					// ProfileUploadTask from its listener.
					if (bitmap != null) {
						new ImageUploaderTask(EditProfileActivity.this, updaloadImageListener, true).execute("avatar", bitmap);
					} else {
						new ProfileUploadTask(mActivity, profileTaskResultListener, true).execute(mUserName, mUserAddress, mUserAvatar);
					}
				}
			}
		});

		mChangePhotoView = (ImageView) findViewById(R.id.real_avatar_edit);

		// Any bind result other than OK shows the bundled default avatar instead.
		ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(mChangePhotoView,
				GeneralUtil.buildURL(mActivity, "http://media.app.example/avatars/", MyInfoInstance.getInstance().getMyAvatar(mActivity),
						mActivity.getString(R.string.avatar_avatar)), null);
		
		if (result != ImageLoader.BindResult.OK) {
			mChangePhotoView.setImageResource(R.drawable.avatar);
		}
		
		mRealNameEditText = (EditText) findViewById(R.id.real_name_edit);

		mCityEditText = (EditText) findViewById(R.id.real_city_edit);

		String name = MyInfoInstance.getInstance().getMyName(mActivity);
		String add = MyInfoInstance.getInstance().getMyAddress(mActivity);

		// Stored values that are null leave the fields empty.
		if (name != null) {
			mRealNameEditText.setText(name);
		}

		if (add != null) {
			mCityEditText.setText(add);
		}

		// Has to run before showDialog, which is wired just below.
		CameraUtil.setContext(this);

		mChangePhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "EditProfileActivity", "XiuGaiTouXiang");
				CameraUtil.showDialog();
			}
		});

		mTips = (TextView) findViewById(R.id.tips);

		// The hint asks for a photo only when no avatar id is stored.
		if (MyInfoInstance.getInstance().getMyAvatar(mActivity) == null) {
			mTips.setText(R.string.upload_profile_tips_photo);
		} else {
			mTips.setText(R.string.upload_profile_tips_other);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.d(TAG, "onActivityResult >>> requestCode:" + requestCode + " resultCode:" + resultCode);

		// The resultCode is not checked, so each handler also runs when the user cancels the
		// camera or picker.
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
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void afterPhotoSuccess() {
		// Reads the file at NewDiscovery's photo path; if decoding fails the view keeps its old
		// image, but bitmap becomes null, so the next Update sends no new image.
		bitmap = BitmapFactory
				.decodeFile(NewDiscovery.getInstance().getPhotopath(mActivity));
		if (bitmap != null) {
			mChangePhotoView.setImageBitmap(bitmap);
		}
	}

	ImageUploaderTask.UploadImageTaskResultListener updaloadImageListener = new ImageUploaderTask.UploadImageTaskResultListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onTaskResult(boolean success,
				HashMap<String, Object> res) {
			// A failed upload shows nothing here and leaves the screen open.
			if (success) {
				String photoId = (String) res
						.get("photo");
				// Without a photo id the profile is not sent, and the error toast is shown
				// instead.
				if (photoId != null) {
					mUserAvatar = photoId;
					new ProfileUploadTask(mActivity, profileTaskResultListener, true).execute(mUserName, mUserAddress, mUserAvatar);
				} else {
					Toast.makeText(mActivity, R.string.error_http, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	BaseAsyncTask.TaskResultListener profileTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				// The local profile is written only after the server accepts the update, so a
				// failed request leaves the old name, city and avatar stored.
				MyInfoInstance.getInstance().setUserProfile(mActivity, mUserName, mUserAddress, mUserAvatar);
				Toast.makeText(mActivity, R.string.update_profile_sucess, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
