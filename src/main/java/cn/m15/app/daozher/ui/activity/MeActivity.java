/*
 * Shows the user's "me" screen, which holds two alternative panels in one content view: one for
 * anonymous users and one for logged-in users. Each onResume calls showUI, which checks for a
 * stored user id, makes one panel visible and hides the other, then rebuilds that panel's text
 * lists, click handlers, avatar and medal. Both panels share the traffic-mode toggle fields, which
 * are pointed at whichever panel is being set up. A successful login result (request 1007) and a
 * successful logout both run showUI again, so the screen switches panels in place.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.ImageLoaderInstance;
import cn.m15.app.daozher.entity.MyInfoInstance;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.adapter.TextListAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.LogoutTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.lib.imageloader.ImageLoader;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MeActivity extends BaseActivity {
    public static final String TAG = "MeActivity";

    // Menu items with a arrow
    private static final int[] sMineText = {
        R.string.me_discovery,
        R.string.me_notification
    };

    /**
     * The loop in setLoggedinUI drops the arrow on the last item of this group, and the single
     * entry here is also the last, so it shows no arrow.
     */
    private static final int[] sFriendsText = {
        R.string.me_follow
    };

    /**
     * The order fixes behaviour: index 2 (logout) is the last item, so it gets no arrow, and case
     * 2 of the matching click listener starts LogoutTask.
     */
    private static final int[] sAccountText = {
        R.string.me_edit_profile,
        R.string.me_sns,
        R.string.me_logout
    };

    /**
     * Index 0 gets the version suffix and opens AboutActivity; index 1 opens FeedbackActivity.
     */
    private static final int[] sAboutText = {
        R.string.me_about,
        R.string.me_send_feedback
    };

    /**
     * Here "about" is third, so setAnonymousUI appends the version at index 2, and the click
     * listener maps position 2 to AboutActivity and position 1 to feedback.
     */
    private static int[] sNewUserText = {
        R.string.me_login_or_signup,
        R.string.me_send_feedback,
        R.string.me_about
    };

    /**
     * Used only by the anonymous panel; mListView1 to mListView4 hold the four groups of the
     * logged-in panel.
     */
    private LinearLayoutForListView mList;
    private LinearLayoutForListView mListView1 = null;
    private LinearLayoutForListView mListView2 = null;
    private LinearLayoutForListView mListView3 = null;
    private LinearLayoutForListView mListView4 = null;
    /**
     * Reassigned by setAnonymousUI and setLoggedinUI to that panel's own toggle views, so the
     * toggle listener always updates the image of the panel it was set up on.
     */
    View mSetTraficMode;
    ImageView mSetTraficModeImage;
    TextView mUserNameText;
    ImageView mUserAvatar;
    ImageView mUserMadal;
    View mAnonymousUI;
    View mLoggedinUI;
    /**
     * Medal identifier loaded from storage on each logged-in setup; when it is null or empty the
     * medal image is hidden.
     */
    String mMedal;

    @Override
    protected boolean isRootActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout contains both panels; only their containers are found here, and everything
        // else is looked up later by showUI, which needs these two fields set first.
        setContentView(R.layout.view_anonymous_user_activity);

        mAnonymousUI = findViewById(R.id.view_anonymous);
        mLoggedinUI = findViewById(R.id.view_loggedin);
    }

    public void showUI() {
        if (!userHasLoggedIn()) {
            mAnonymousUI.setVisibility(View.VISIBLE);
            mLoggedinUI.setVisibility(View.GONE);

            setAnonymousUI();
        } else {
            mLoggedinUI.setVisibility(View.VISIBLE);
            mAnonymousUI.setVisibility(View.GONE);

            setLoggedinUI();
        }
    }

    /**
     * Both a null and an empty id count as not logged in, because TextUtils.isEmpty treats them
     * alike.
     */
    public boolean userHasLoggedIn() {
        String uid = MyInfoInstance.getInstance().getMyID(mActivity);
        MyLog.d(TAG, "userHasLoggedIn >> uid: " + uid);
        return !TextUtils.isEmpty(uid);
    }

    private void setTraficMode() {
        String traficmode = GeneralUtil.loadDownloadMode(mActivity);
        // No saved mode is treated the same as small-traffic mode, so a fresh install shows the
        // checkbox as open.
        if(traficmode == null || traficmode.equals("DOWN_LOAD_MODE_SMALL_TRAFIC")) {
            mSetTraficModeImage.setBackgroundResource(R.drawable.checkbox_open);
        } else {
            mSetTraficModeImage.setBackgroundResource(R.drawable.checkbox_close);
        }

        // The click handler reads the saved mode again instead of reusing the value above, so
        // repeated clicks keep alternating.
        mSetTraficMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the download mode and save it.
                String currentMode = GeneralUtil.loadDownloadMode(mActivity);
                // Only a saved mode that exists and is not small-traffic switches to
                // small-traffic; null or small-traffic switches to large. Example: nothing saved
                // shows the open checkbox, and one click saves LARGE and shows it closed, matching
                // the display rule above.
                if(currentMode != null && !currentMode.equals("DOWN_LOAD_MODE_SMALL_TRAFIC")) {
                    GeneralUtil.saveDownloadMode(mActivity, "DOWN_LOAD_MODE_SMALL_TRAFIC");
                    mSetTraficModeImage.setBackgroundResource(R.drawable.checkbox_open);

                } else {
                    GeneralUtil.saveDownloadMode(mActivity, "DOWN_LOAD_MODE_LARGE_TRAFIC");
                    mSetTraficModeImage.setBackgroundResource(R.drawable.checkbox_close);
                }
            }
        });
    }

    /**
     * Called on every resume while logged in, so the item lists, adapters and listeners are
     * rebuilt each time rather than reused.
     */
    private void setLoggedinUI() {
        mSetTraficMode = findViewById(R.id.loggedin_set_trafic_mode);
        mSetTraficModeImage = (ImageView) findViewById(R.id.loggedin_set_trafic_mode_image);

        setTraficMode();

        mMedal = GeneralUtil.loadUserMedal(mActivity);

        mUserNameText = (TextView) findViewById(R.id.user_name);
        mUserAvatar = (ImageView) findViewById(R.id.user_icon);
        mUserMadal = (ImageView) findViewById(R.id.user_medal);

        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "MeActivity", "DianJiTouXiang");
            }
        });

        mListView1 = (LinearLayoutForListView) findViewById(R.id.text_item_list1);
        mListView2 = (LinearLayoutForListView) findViewById(R.id.text_item_list2);
        mListView3 = (LinearLayoutForListView) findViewById(R.id.text_item_list3);
        mListView4 = (LinearLayoutForListView) findViewById(R.id.text_item_list4);

        // One list per group; each becomes the data of its own TextListAdapter below.
        ArrayList<TextItem> textItemList1 = new ArrayList<TextItem>();
        ArrayList<TextItem> textItemList2 = new ArrayList<TextItem>();
        ArrayList<TextItem> textItemList3 = new ArrayList<TextItem>();
        ArrayList<TextItem> textItemList4 = new ArrayList<TextItem>();

        for (int i = 0; i < sMineText.length; i++) {
            TextItem textItem = new TextItem();
            textItem.setTextContent(getString(sMineText[i]));
            textItem.setHasArrow(true);
            textItemList1.add(textItem);
        }

        for (int i = 0; i < sFriendsText.length; i++) {
            TextItem textItem = new TextItem();
            textItem.setTextContent(getString(sFriendsText[i]));
            // Every item except the last gets an arrow.
            if (i != sFriendsText.length - 1) {
                textItem.setHasArrow(true);
            } else {
                textItem.setHasArrow(false);
            }
            textItemList2.add(textItem);
        }

        for (int i = 0; i < sAccountText.length; i++) {
            TextItem textItem = new TextItem();
            textItem.setTextContent(getString(sAccountText[i]));
            if (i != sAccountText.length - 1) {
                textItem.setHasArrow(true);
            } else {
                textItem.setHasArrow(false);
            }
            textItemList3.add(textItem);
        }

        for (int i = 0; i < sAboutText.length; i++) {
            TextItem textItem = new TextItem();
            if (i == 0) {
                // The first "about" entry shows its label followed by " v1.04".
                textItem.setTextContent(getString(sAboutText[i]) + " " + "v1.04");
            } else {
                textItem.setTextContent(getString(sAboutText[i]));
            }
            textItem.setHasArrow(false);
            textItemList4.add(textItem);
        }

        TextListAdapter layoutadpater1 = new TextListAdapter(this, textItemList1);
        layoutadpater1.setAdapterItemOnClickListener(new TextListAdapter.AdapterItemOnClickListener() {
            @Override
            public void onItemClickResult(int position) {
                // Positions follow sMineText: 0 opens the user's own discoveries, passing the
                // stored id as "user_id", and 1 opens notifications.
                if (position == 0) {
                	Intent i = new Intent(mActivity, MyDiscoveryActivity.class);
                	String uid = MyInfoInstance.getInstance().getMyID(mActivity);
                	i.putExtra("user_id", uid);
                    startActivity(i);
                    MobclickAgent.onEvent(mActivity, "MeActivity", "WoDeFaXian");
                } else if (position == 1) {
                	startActivity(new Intent(mActivity, NotificationsActivity.class));
                    MobclickAgent.onEvent(mActivity, "MeActivity", "ChaKanXiaoXiLieBiao");
                }
            }
        });
        mListView1.setAdapter(layoutadpater1);

        TextListAdapter layoutadpater2 = new TextListAdapter(this, textItemList2);
        layoutadpater2.setAdapterItemOnClickListener(new TextListAdapter.AdapterItemOnClickListener() {
            @Override
            public void onItemClickResult(int position) {
                if (position == 0) {
                	startActivity(new Intent(mActivity, FollowActivity.class));
                    MobclickAgent.onEvent(mActivity, "MeActivity", "FenSiAndWoDeGuanZhu");
                }
            }
        });
        mListView2.setAdapter(layoutadpater2);

        TextListAdapter layoutadpater3 = new TextListAdapter(this, textItemList3);
        layoutadpater3.setAdapterItemOnClickListener(new TextListAdapter.AdapterItemOnClickListener() {
            @Override
            public void onItemClickResult(int position) {
                switch(position) {
	                case 0: {
	            		Intent intent = new Intent(mActivity, EditProfileActivity.class);
		                startActivity(intent);
		                MobclickAgent.onEvent(mActivity, "MeActivity", "BianJiGeRenXinXi");
	                } break;
	                case 1: {
	                    Intent intent = new Intent(mActivity, BindSNSActivity.class);
	                    startActivity(intent);
	                    MobclickAgent.onEvent(mActivity, "MeActivity", "BangDingWeiBo");
	                } break;
	                case 2: {
	               		// Logout runs asynchronously; its outcome reaches
	               		// mLogoutTaskResultListener, which clears the stored user data and calls
	               		// showUI to switch panels.
	               		new LogoutTask(mActivity, mLogoutTaskResultListener, true).execute();
	                	MobclickAgent.onEvent(mActivity, "MeActivity", "ZhuXiao");
	                } break;
                }
            }
        });
        mListView3.setAdapter(layoutadpater3);

        TextListAdapter layoutadpater4 = new TextListAdapter(this, textItemList4);
        layoutadpater4.setAdapterItemOnClickListener(new TextListAdapter.AdapterItemOnClickListener() {
            @Override
            public void onItemClickResult(int position) {
                switch(position) {
	                case 0: {
	                    Intent intent = new Intent(mActivity, AboutActivity.class);
	                    startActivity(intent);
	                } break;
	                case 1: {
	                    Intent intent = new Intent(mActivity, FeedbackActivity.class);
	                    startActivity(intent);
	                } break;
                }
            }
        });
        mListView4.setAdapter(layoutadpater4);

        mUserNameText.setText(MyInfoInstance.getInstance().getMyName(mActivity));

        // The medal image URL is built from the medal base path, the medal id and the fixed file
        // suffix; with no medal the view is removed from layout.
        if (!TextUtils.isEmpty(mMedal)) {
        	ImageLoaderInstance.getInstance().bind(mUserMadal,
        			GeneralUtil.buildURL(mActivity, "http://media.app.example/medal/", mMedal, "/avatar_2x.png"), null);
            mUserMadal.setVisibility(View.VISIBLE);
        } else {
            mUserMadal.setVisibility(View.GONE);
        }

        ImageLoader.BindResult result = ImageLoaderInstance.getInstance().bind(mUserAvatar,
        		GeneralUtil.buildURL(mActivity, "http://media.app.example/avatars/", 
                        		MyInfoInstance.getInstance().getMyAvatar(mActivity), "/avatar_2x.jpg"), null);
        // Any bind result other than OK falls back to the bundled default avatar.
        if(result != ImageLoader.BindResult.OK) {
        	mUserAvatar.setImageResource(R.drawable.avatar);
        }

        // The logged-in panel has its own navigation bar (navigation_bar2), separate from the
        // anonymous panel's navigation_bar, and both have their side buttons hidden.
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar2);
        navigationBar.setLeftButtonGone();
        navigationBar.setRightButtonGone();
    }

    /**
     * Sets up the anonymous panel with the same traffic-mode toggle and a single list of login,
     * feedback and about entries.
     */
    private void setAnonymousUI() {
        mSetTraficMode = findViewById(R.id.anonymous_set_trafic_mode);
        mSetTraficModeImage = (ImageView) findViewById(R.id.anonymous_set_trafic_mode_image);
        setTraficMode();

        mList = (LinearLayoutForListView) findViewById(R.id.text_item_list);

        ArrayList<TextItem> textItemList = new ArrayList<TextItem>();

        for (int i = 0; i < sNewUserText.length; i++) {
            TextItem textItem = new TextItem();
            // Index 2 is "about" in sNewUserText, so it is the entry that carries the version
            // suffix.
            if (i == 2) {
                textItem.setTextContent(getString(sNewUserText[i]) + " " + "v1.04");
            } else {
                textItem.setTextContent(getString(sNewUserText[i]));
            }
            // No setHasArrow call is made here, so these items keep whatever default TextItem has.
            textItemList.add(textItem);
        }

        TextListAdapter Layoutadpater = new TextListAdapter(this, textItemList);
        Layoutadpater.setAdapterItemOnClickListener(new TextListAdapter.AdapterItemOnClickListener() {
            @Override
            public void onItemClickResult(int position) {
                switch(position) {
                    case 0: {
                        Intent intent = new Intent(mActivity, LoginOrRegisterActivity.class);
                        // Request code 1007 must match the check in onActivityResult, otherwise a
                        // successful login would not trigger the check there.
                        intent.setAction("intent_action_login_success");
						startActivityForResult(intent, 1007);
						MobclickAgent.onEvent(mActivity, "MeActivity", "DengLu");
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent(mActivity, FeedbackActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(mActivity, "MeActivity", "YiJianFanKui");
                    }
                    break;
                    case 2: {
                        Intent intent = new Intent(mActivity, AboutActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(mActivity, "MeActivity", "GuanYu");
                    }
                    break;
                }
            }
        });
        mList.setAdapter(Layoutadpater);

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setLeftButtonGone();
        navigationBar.setRightButtonGone();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume means returning from login, profile editing or any other
        // screen shows current stored data.
        showUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d(TAG, "requestCode:" + requestCode);
        MyLog.d(TAG, "resultCode:" + resultCode);

        // Only a successful result of the login request triggers a rebuild here; since onResume
        // follows onActivityResult, a successful login rebuilds the panel twice.
        if (requestCode == 1007
                && resultCode == Activity.RESULT_OK) {
            showUI();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logout task result listener.
     */
    BaseAsyncTask.TaskResultListener mLogoutTaskResultListener = new BaseAsyncTask.TaskResultListener() {
        @Override
        public void onTaskResult(boolean success, HashMap<String, Object> result) {
            // On failure nothing is cleared and the logged-in panel stays as it is.
            if (success) {
                String uid = MyInfoInstance.getInstance().getMyID(mActivity);
                // Weibo data is cleared only while an id is still stored; clearInfo then runs in
                // every successful case.
                if (!TextUtils.isEmpty(uid)) {
                    MyInfoInstance.getInstance().clearWeiboInfo(mActivity);
                }
                MyInfoInstance.getInstance().clearInfo(mActivity);

                // showUI re-reads the stored id to decide which panel to show after the data is
                // cleared.
                showUI();
            }
        }
    };

}
