/*
 * Builds a five-tab home screen. Each tab is a TabHost entry whose tag is its label string and
 * whose content is an intent for one child activity. The center "new" tab gets a big-icon
 * indicator and the others a small one. Every tab change is reported to analytics. The tag of the
 * last tab other than the "new" one is kept in static lastTabId, and the host is also kept in
 * static mTabHost, so both can be read without an instance.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLog;

import com.mobclick.android.MobclickAgent;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Static and reassigned in each onCreate, so it refers to the host of the most recently
     * created MainActivity.
     */
    public static TabHost mTabHost;
    /**
     * Holds a tab tag, which is a label text. It starts as the nearby tab's label and is never set
     * to the new tab's label.
     */
    static String lastTabId; // 前一个Activity

    // 导航条中名子Id的集合
    private int mLable[] = { R.string.label_tab_nearby,
            R.string.label_tab_feed, R.string.label_tab_new,
            R.string.label_tab_featured, R.string.label_tab_me };

    private Context mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MyLog.d(TAG, "+++++++++++++++++++++>" + super.getClass().toString());
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        mAppContext = getApplicationContext();
        mTabHost = getTabHost();

        // 根据不同string和Id 初始化界面
        Intent i1 = new Intent();
        i1.setClass(mAppContext, BrowseNearbyDiscoveryActivity.class);
        // Tabs are added in mLable order, so index 0 is the nearby tab and index 2 is the center
        // new tab.
        setupTab(mLable[0], R.drawable.ic_tab_nearby_selector, i1);

        Intent i2 = new Intent();
        i2.setClass(mAppContext, BrowseLatestDiscoveryActivity.class);
        setupTab(mLable[1], R.drawable.ic_tab_feed_selector, i2);

        Intent i3 = new Intent();
        i3.setClass(mAppContext, CreateDiscoveryParentActivity.class);
        setupTab(mLable[2], R.drawable.ic_tab_new_selector, i3);

        Intent i4 = new Intent();
        i4.setClass(mAppContext, BrowserTopicListActivity.class);
        setupTab(mLable[3], R.drawable.ic_tab_featured_selector, i4);

        Intent i5 = new Intent();
        i5.setClass(mAppContext, MeActivity.class);
        setupTab(mLable[4], R.drawable.ic_tab_me_selector, i5);

        mTabHost.setOnTabChangedListener(this);

        // Seeds lastTabId with the first tab's tag, so it holds a real tab before any change is
        // seen.
        lastTabId = getString(mLable[0]);
    }

    @Override
    public void setDefaultTab(int index) {
        super.setDefaultTab(index);
    }
    
    
    private void setupTab(int resId, int icon, Intent intent) {
        // isCenter is true only for the label_tab_new tab, matched by resource id.
        View tabview = createTabView(resId, icon,
                resId == R.string.label_tab_new);

        // The tag is the resolved label string, which is why onTabChanged compares tabId with
        // getString rather than with an id.
        TabHost.TabSpec setContent = mTabHost
                .newTabSpec(getResources().getString(resId)).setIndicator(
                        tabview).setContent(intent);
        mTabHost.addTab(setContent);
    }

    private View createTabView(int textID, int imageID, boolean isCenter) {
        // Inflated with a null parent, so the inflater does not apply the layout attributes of
        // R.layout.tab's root.
        final View view = LayoutInflater.from(mAppContext).inflate(
                R.layout.tab, null);

        ImageView iv;
        // Exactly one of big_icon and small_icon gets the drawable. The other is GONE, so it takes
        // no space.
        if (isCenter) {
            iv = (ImageView) view.findViewById(R.id.big_icon);
            iv.setBackgroundResource(imageID);

            iv = (ImageView) view.findViewById(R.id.small_icon);
            iv.setVisibility(View.GONE);
        } else {
            iv = (ImageView) view.findViewById(R.id.small_icon);
            iv.setBackgroundResource(imageID);

            iv = (ImageView) view.findViewById(R.id.big_icon);
            iv.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {

        MyLog.d(TAG, "********tabId:" + tabId);

        // Every change is logged, including a change to the new tab.
        MobclickAgent.onEvent(this, "ManActivity", tabId);
        // Opening the new tab leaves lastTabId at the tab that was shown before it.
        if (!tabId.equals(getString(R.string.label_tab_new))) {
            lastTabId = tabId;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume calls tie the analytics session to when this activity is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true swallows the search key on the tab screen.
        return true;
    }

}
