/*
 * Builds and uploads a new discovery: a photo, a description, a type, a topic, a place and a flag
 * for sharing to Sina Weibo. Each input is written straight into the NewDiscovery singleton, and
 * the upload reads its fields back from there. The upload runs in two steps: ImageUploaderTask
 * sends the bitmap, then its listener starts NewDiscoveryDataUploadTask with the returned photo
 * id. The location starts from the last known fix and is refined by GetLocationAsyncTask one
 * second after creation; a point picked in LocatePhotoActivity is turned into an address by
 * MKSearch reverse geocoding. The BMapManager kept on the application is started before each map
 * use and stopped after each result and in onPause.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.CameraUtil;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.entity.NewDiscovery;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetLocationAsyncTask;
import cn.m15.app.daozher.ui.tasks.ImageUploaderTask;
import cn.m15.app.daozher.ui.tasks.NewDiscoveryDataUploadTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

/**
 * Implements MKSearchListener so that mSearch reports its results here; only onGetAddrResult acts
 * on them.
 */
public class CreateDiscoveryActivity extends MapActivity implements MKSearchListener {
    private static final String TAG = "CreateDiscoveryActivity";
    /**
     * Message code that mHandler turns into a current-location lookup; onCreate posts it with a
     * 1000 ms delay.
     */
    static final int MESSAGE_SET_LOCATION = 200;
    MapView mMapView = null;
    private Activity mActivity;
    private NavigationBar mNavigationBar;
    private EditText mAddWhat;
    private TextView mAddWhere;
    private Button mSearchLocation;
    private View mRotateGroup, mShareWeiboParentView;
    private ImageButton mRightRotate;
    private Bitmap mBitmap;
    private ImageView mIcon;
    private TextView mDiscoveryTopicView;
    private ImageView mDisvoeryTypeView;
    /**
     * Discovery type as toggled by the type icon, 0 or 1 in the toggle; NewDiscovery stores it as
     * a string.
     */
    private int mDiscoveryType;
    private ImageView mShareWeiboView;
    /**
     * Weibo share flag, 1 for share and 0 for no share; it is sent as a string in the upload and
     * picks the analytics event.
     */
    private int mShareWei;
    /**
     * Bound to the thread that builds the activity, so getMyCurrentLocation runs there after the
     * delay set in onCreate.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SET_LOCATION:
                    getMyCurrentLocation();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Nine hint strings for the description; setWhat picks one at random, and the same string
     * becomes the stored description until the user types.
     */
    private int[] mDefaultDesc = { R.string.what_default_1, R.string.what_default_2, R.string.what_default_3,
            R.string.what_default_4, R.string.what_default_5, R.string.what_default_6, R.string.what_default_7,
            R.string.what_default_8, R.string.what_default_9, };

    private int[] mDefaultFoodDesc = { R.string.what_default_1, R.string.what_default_2, R.string.what_default_3,
            R.string.what_default_4, };

    private int[] mDefaultLanescapeDesc = { R.string.what_default_1, R.string.what_default_2, R.string.what_default_5,
            R.string.what_default_6, };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and resizes the layout when it does appear.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.create_discovery_activity);
        mActivity = this;
        MyLog.d(TAG, "1--------------");
        // The order matters: setType assigns mDiscoveryTopicView, which setTopic uses, and
        // setDiscoveryImg assigns mIcon and mRotateGroup, which afterPhotoSuccess below uses.
        setType();
        MyLog.d(TAG, "2--------------");
        setWhat();
        MyLog.d(TAG, "3--------------");
        setDiscoveryImg();
        MyLog.d(TAG, "4--------------");
        setNavigatorBar();
        MyLog.d(TAG, "5--------------");
        setWeiboShare();
        MyLog.d(TAG, "6--------------");
        setLocation();
        MyLog.d(TAG, "7--------------");
        setTopic();
        MyLog.d(TAG, "8--------------");
        // CameraUtil needs the context before showDialog. Without a photo path extra the user is
        // asked for a photo at once. Otherwise the photo is decoded from the path stored in
        // NewDiscovery, not from the extra itself.
        CameraUtil.setContext(this);
        if (getIntent().getStringExtra("create_discovery_photo_path") == null) {
            CameraUtil.showDialog();
        } else {
            afterPhotoSuccess();
        }
        MyLog.d(TAG, "9--------------");
        DaozherApp app = (DaozherApp) getApplication();
        // The map manager is created once and kept on the application, so later screens reuse the
        // same instance.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new DaozherApp.MyGeneralListener());
        }
        // The manager must be started before initMapActivity and before MKSearch.init, which both
        // take it.
        app.mBMapMan.start();
        // 如果使用地图SDK，请初始化地图Activity
        super.initMapActivity(app.mBMapMan);
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 搜索得到地址
        mSearch = new MKSearch();
        mSearch.init(app.mBMapMan, this);

        // The current-location lookup is delayed by one second rather than run inside onCreate.
        Message m = mHandler.obtainMessage(MESSAGE_SET_LOCATION);
        mHandler.sendMessageDelayed(m, 1000);
    }

    private void setWhat() {
        mAddWhat = (EditText) findViewById(R.id.add_description);
        // Math.random() is below 1, so the index is always 0 to 8; for example 0.95 * 9 = 8.55,
        // which truncates to 8 and gives what_default_9.
        int defaultDesc = mDefaultDesc[(int) (Math.random() * 9)];
        mAddWhat.setHint(defaultDesc);
        NewDiscovery.getInstance().setDescription(mActivity, getString(defaultDesc));

        // Every edit is written through to NewDiscovery; clearing the field stores an empty
        // string, which the upload button then replaces with the hint.
        mAddWhat.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                NewDiscovery.getInstance().setDescription(mActivity, s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    /**
     * 设置发现的类型
     */
    private void setType() {
        mDiscoveryTopicView = (TextView) findViewById(R.id.discovery_topic);
        mDisvoeryTypeView = (ImageView) findViewById(R.id.discovery_type);
        // With no stored type the default is 1, and it is saved at once. A stored value that is
        // not an integer makes Integer.valueOf throw.
        if (NewDiscovery.getInstance().getDiscoveryType(mActivity) == null) {
            mDiscoveryType = 1;
            NewDiscovery.getInstance().setDiscoveryType(mActivity, mDiscoveryType + "");
        } else {
            mDiscoveryType = Integer.valueOf(NewDiscovery.getInstance().getDiscoveryType(mActivity));
        }
        // Type 0 shows fenlei2_2x; every other value shows fenlei_2x.
        if (mDiscoveryType == 0) {
            mDisvoeryTypeView.setBackgroundResource(R.drawable.fenlei2_2x);
        } else {
            mDisvoeryTypeView.setBackgroundResource(R.drawable.fenlei_2x);
        }
        mDisvoeryTypeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips between 0 and 1 and saves the result; a stored value other than 0
                // or 1 becomes 0 on the first tap.
                if (mDiscoveryType == 0) {
                    mDisvoeryTypeView.setBackgroundResource(R.drawable.fenlei_2x);
                    mDiscoveryType = 1;
                } else {
                    mDisvoeryTypeView.setBackgroundResource(R.drawable.fenlei2_2x);
                    mDiscoveryType = 0;
                }
                NewDiscovery.getInstance().setDiscoveryType(mActivity, mDiscoveryType + "");
            }
        });
        mDiscoveryTopicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TopicTitlesListActivity.class);
                // Request 1022 is handled in onActivityResult, which reads the chosen title back
                // from NewDiscovery rather than from the result intent.
                startActivityForResult(intent, 1022);
            }
        });
    }

    /**
     * 发现的图片
     */
    private void setDiscoveryImg() {
        mIcon = (ImageView) findViewById(R.id.camera_img);
        mIcon.setImageResource(R.drawable.camera_placeholder);
        // mBitmap stays null until afterPhotoSuccess decodes a photo, and the upload button
        // refuses to upload while it is null.
        mBitmap = null;
        mIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraUtil.showDialog();
                MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "TianJiaZhaoPian");
            }
        });
        mRightRotate = (ImageButton) findViewById(R.id.right_rotate);
        mRightRotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap turns the photo 90 degrees, so four taps bring it back to its first
                // orientation.
                setBitmapRotate(90);
            }
        });
        mRotateGroup = findViewById(R.id.rotate_group);
    }

    private void setNavigatorBar() {
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setLeftButtonGone();
        mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.upload_discovery, -1);
        mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "ShangChuanFaXian");
                // Checks run in order: a logged-in user, then a photo, then a description, which
                // falls back to the shown hint when empty.
                if (MyInfoInstance.getInstance().getMyID(mActivity) == null) {
                    Intent i = new Intent(CreateDiscoveryActivity.this, LoginOrRegisterActivity.class);
                    // Request 1007 has no case in onActivityResult, so returning from login
                    // changes nothing here.
                    startActivityForResult(i, 1007);
                    Toast.makeText(mActivity, R.string.error_upload_discovery_need_login, Toast.LENGTH_LONG).show();
                } else if (mBitmap == null) {
                    Toast.makeText(mActivity, R.string.error_upload_discovery_need_picture, Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(NewDiscovery.getInstance().getDescription(mActivity))) {
                        NewDiscovery.getInstance().setDescription(mActivity, mAddWhat.getHint().toString());
                    }
                    // The "photo" key sent here matches the key mUpdaloadImageListener reads back
                    // from the result map.
                    new ImageUploaderTask(mActivity, mUpdaloadImageListener, true).execute("photo", mBitmap);
                }
            }
        });

    }

    private void setWeiboShare() {
        mShareWeiboView = (ImageView) findViewById(R.id.share_sina_image);
        mShareWeiboParentView = findViewById(R.id.share_sina_parent);
        // The row and its checkbox share the same toggle logic, so a tap on either flips the flag.
        // Toggling is refused while no Weibo user id is saved.
        mShareWeiboParentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(GeneralUtil.loadWeiboUserId(mActivity))) {
                    Toast.makeText(mActivity, R.string.error_not_bind_weibo, Toast.LENGTH_LONG).show();
                } else {
                    if (mShareWei == 0) {
                        MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "KaiQiWeiBoFenXiang");
                        mShareWei = 1;
                        mShareWeiboView.setBackgroundResource(R.drawable.checkbox_open);
                    } else {
                        MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "GuanBiWeiBoFenXiang");
                        mShareWei = 0;
                        mShareWeiboView.setBackgroundResource(R.drawable.checkbox_close);
                    }
                }
            }
        });
        mShareWeiboView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(GeneralUtil.loadWeiboUserId(mActivity))) {
                    Toast.makeText(mActivity, R.string.error_not_bind_weibo, Toast.LENGTH_LONG).show();
                } else {
                    if (mShareWei == 0) {
                        MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "KaiQiWeiBoFenXiang");
                        mShareWei = 1;
                        mShareWeiboView.setBackgroundResource(R.drawable.checkbox_open);
                    } else {
                        MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "GuanBiWeiBoFenXiang");
                        mShareWei = 0;
                        mShareWeiboView.setBackgroundResource(R.drawable.checkbox_close);
                    }
                }
            }
        });

        // Sharing starts on whenever a Weibo user id is saved and off otherwise.
        if (TextUtils.isEmpty(GeneralUtil.loadWeiboUserId(mActivity))) {
            mShareWei = 0;
            mShareWeiboView.setBackgroundResource(R.drawable.checkbox_close);
        } else {
            mShareWei = 1;
            mShareWeiboView.setBackgroundResource(R.drawable.checkbox_open);
        }
    }

    private void setLocation() {
        mAddWhere = (TextView) findViewById(R.id.add_location);
        // Seeds the address field and NewDiscovery from the last known fix, so there is a place
        // before the delayed lookup finishes.
        MyLocationEntity myLocation = MyLocation.getInstance(mActivity).getLastKnownLocation();
        String mLat = myLocation.getLat();
        String mLon = myLocation.getLon();
        String mAdd = myLocation.getAdd();
        mAddWhere.setText(mAdd);
        NewDiscovery.getInstance().setLat(mActivity, mLat);
        NewDiscovery.getInstance().setLon(mActivity, mLon);
        NewDiscovery.getInstance().setLocation(mActivity, mAdd);
        mSearchLocation = (Button) findViewById(R.id.search_location);
        mSearchLocation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(CreateDiscoveryActivity.this, LocatePhotoActivity.class);
                startActivityForResult(i, 1006);
            }
        });
    }

    public void getMyCurrentLocation() {
        new GetLocationAsyncTask(mActivity, getLocationTaskListener, false).execute();
    }

    GetLocationAsyncTask.GetLocationTaskResultListener getLocationTaskListener = new GetLocationAsyncTask.GetLocationTaskResultListener() {

        @Override
        public void onTaskResult(boolean success, HashMap<String, Object> res) {
            // The location is read before success is checked, so the task's result map must hold a
            // "location" entry even when it fails.
            MyLocationEntity myLocation = (MyLocationEntity) res.get("location");
            String mLat = myLocation.getLat();
            String mLon = myLocation.getLon();
            String mAdd = myLocation.getAdd();
            if (success) {
                mAddWhere.setText(mAdd);
                NewDiscovery.getInstance().setLat(mActivity, mLat);
                NewDiscovery.getInstance().setLon(mActivity, mLon);
                NewDiscovery.getInstance().setLocation(mActivity, mAdd);
            }
            DaozherApp app = (DaozherApp) mActivity.getApplication();
            // The map manager is stopped whether or not the lookup succeeded.
            app.mBMapMan.stop();
        }
    };

    private void setTopic() {
        // Shows a stored topic title if there is one; otherwise the view keeps its layout text.
        if (!TextUtils.isEmpty(NewDiscovery.getInstance().getTopicTitle(mActivity))) {
            mDiscoveryTopicView.setText(NewDiscovery.getInstance().getTopicTitle(mActivity));
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        // No routes are drawn on this map.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        DaozherApp app = (DaozherApp) getApplication();
        // onResume does not restart the manager; only onCreate and the 1006 result branch start it
        // again.
        app.mBMapMan.stop();
        super.onPause();
    }

    /**
     * 设置图像的方向
     * 
     * @param angle
     */
    private void setBitmapRotate(float angle) {

        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // createBitmap with the matrix yields a new, turned bitmap, and a 90 degree turn swaps
        // width and height. mBitmap is replaced, so the upload sends the turned image.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mIcon.setImageBitmap(mBitmap);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d(TAG, "onActivityResult >>> requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            // Requests 1014 and 1015 hand the camera or gallery result to CameraUtil. Request 1013
            // decodes the photo whose path is stored in NewDiscovery.
            case 1014:
                CameraUtil.afterCameraSuccess();
                break;
            case 1015:
                CameraUtil.afterPhotoPicked(data);
                break;
            case 1013:
                afterPhotoSuccess();
                break;
            case 1022:
                if (resultCode == RESULT_OK) {
                    mDiscoveryTopicView.setText(NewDiscovery.getInstance().getTopicTitle(mActivity));
                }
                break;
            case 1006:
                if (resultCode == RESULT_OK) {
                    // Missing extras default to 0.0. The values are stored as strings, so the
                    // upload sees whatever scale LocatePhotoActivity used.
                    double lat = data.getDoubleExtra("tag_lat", 0.0);
                    double lon = data.getDoubleExtra("tag_lon", 0.0);
                    NewDiscovery.getInstance().setLat(mActivity, lat + "");
                    NewDiscovery.getInstance().setLon(mActivity, lon + "");
                    // The address is cleared until reverse geocoding returns, so a stale address
                    // never sits next to the new coordinates.
                    mAddWhere.setText("");
                    NewDiscovery.getInstance().setLocation(mActivity, "");
                    DaozherApp app = (DaozherApp) getApplication();
                    app.mBMapMan.start();
                    mSearch.init(app.mBMapMan, this);
                    // GeoPoint takes millionths of a degree, and the cast drops any fraction, so
                    // the extras are expected in that unit; for example 39.9 degrees arrives as
                    // 39900000.
                    mSearch.reverseGeocode(new GeoPoint((int) lat, (int) lon));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void afterPhotoSuccess() {
        String path = NewDiscovery.getInstance().getPhotopath(mActivity);
        // decodeFile returns null when the file is missing or cannot be decoded; the placeholder
        // then stays and the upload stays blocked.
        mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap != null) {
            mIcon.setImageBitmap(mBitmap);
            mRotateGroup.setVisibility(View.VISIBLE);
        }
    }

    ImageUploaderTask.UploadImageTaskResultListener mUpdaloadImageListener = new ImageUploaderTask.UploadImageTaskResultListener() {

        @Override
        public void onTaskResult(boolean success, HashMap<String, Object> res) {
            // When success is false nothing is shown here, and the stored data is kept.
            if (success) {
                String photoId = (String) res.get("photo");
                if (photoId != null) {
                    if (mShareWei == 1) {
                        MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "TongBuXinLangWeiBo");
                    } else {
                        MobclickAgent.onEvent(mActivity, "AddDiscoveryActivity", "WeiTongBuXinLangWeiBo");
                    }
                    Double lon = NewDiscovery.getInstance().getLon(mActivity);
                    Double lat = NewDiscovery.getInstance().getLat(mActivity);
                    // the lat & lon here may be scaled by 1e6
                    if (lon > 1e6) {
                        lon = lon / 1e6;
                    }
                    if (lat > 1e6) {
                        lat = lat / 1e6;
                    }
                    MyLog.d(TAG, "NewDiscovery.getInstance().getLon(mActivity):" + lon);
                    MyLog.d(TAG, "NewDiscovery.getInstance().getLat(mActivity):" + lat);
                    // Arguments in order: photo id, share flag, longitude, latitude, address, an
                    // empty string, description, the current time in whole seconds, topic title id
                    // and discovery type.
                    new NewDiscoveryDataUploadTask(mActivity, mNewDiscoveryListener, true).execute(photoId, mShareWei
                            + "", lon + "", lat + "", NewDiscovery.getInstance().getLocation(mActivity), "",
                            NewDiscovery.getInstance().getDescription(mActivity),
                            (int) (System.currentTimeMillis() / 1000) + "", NewDiscovery.getInstance()
                                    .getTopicTitleId(mActivity), NewDiscovery.getInstance().getDiscoveryType(mActivity));
                } else {
                    Toast.makeText(mActivity, R.string.error_http, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    BaseAsyncTask.TaskResultListener mNewDiscoveryListener = new BaseAsyncTask.TaskResultListener() {

        @Override
        public void onTaskResult(boolean success, HashMap<String, Object> res) {
            if (success) {
                Toast.makeText(mActivity, R.string.upload_sucess, Toast.LENGTH_LONG).show();

                // The stored data is cleared only after success, so a failed upload keeps the
                // user's inputs for another try.
                NewDiscovery.getInstance().cleanData(mActivity);

                // The caller receives RESULT_OK only when both uploads have succeeded.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Created in onCreate and initialised again before each reverse geocode in the 1006 result
     * branch.
     */
    MKSearch mSearch = null; // 搜索模块，geo地址编码使用

    @Override
    public void onGetAddrResult(MKAddrInfo res, int error) {

        // An error code of 0 with a non-null result counts as success; otherwise the address field
        // stays empty.
        if (res != null && error == 0) {
            // refresh the add and address
            NewDiscovery.getInstance().setLocation(mActivity, res.strAddr);
            mAddWhere.setText(res.strAddr);
            DaozherApp app = (DaozherApp) mActivity.getApplication();
            // Stops the manager that the 1006 branch started for this search.
            app.mBMapMan.stop();

        }

    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

    }

    @Override
    public void onGetPoiResult(MKPoiResult res, int type, int error) {
        // POI results are only logged; no POI search is started in this activity.
        MyLog.d(TAG, "+++++++++++++++++++++++++++++");
        MyLog.d(TAG, "+++++++++++++++++++++++++++++");
        MyLog.d(TAG, "+++++++++++++++++++++++++++++");

    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

    }

}
