/*
 * Shows a pull-to-refresh list of discoveries near a latitude/longitude, filtered by a type the
 * user picks and stores through GeneralUtil. Coordinates come from the launching intent, from a
 * city search result, or from GetLocationAsyncTask when the intent has none. Each reload clears
 * the shared discoveryList and asks GetDiscoveryListTask for page 0, and load-more asks for the
 * next page. Every response lands in one listener that appends to discoveryList and hands it to
 * the adapter. Tapping an item opens its detail screen.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.Discovery;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.adapter.GridLikeViewAdapter;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.tasks.GetDiscoveryListTask;
import cn.m15.app.daozher.ui.tasks.GetLocationAsyncTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.lib.pulltorefresh.PullToRefreshListView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BrowseNearbyDiscoveryActivity extends BaseActivity implements GridLikeViewAdapter.GridViewListener {

    private static final String TAG = "BrowseNearbyDiscoveryActivity";
    protected NavigationBar mNavigationBar;
    private View mRefreshView;
    private PullToRefreshListView mGridView;
    private GridLikeViewAdapter mAdapter;

    private static final int LOAD_DISCOVERY_SIZE = 30;

    /**
     * Zero-based page index. It is reset to 0 by every reload, and each "load more" sets it to the
     * page after the items held.
     */
    private int mPage = 0;

    private String mLat;

    private String mLon;

    private String mLoadType;

    /**
     * Holds every discovery loaded since the last reload, in server order; adapter positions index
     * into it.
     */
    private ArrayList<Discovery> discoveryList;
    

    GetLocationAsyncTask.GetLocationTaskResultListener getLocationTaskListener = new GetLocationAsyncTask.GetLocationTaskResultListener() {

        // Runs after a location lookup; on failure the last known location is used and a dialog
        // offers a retry or the system settings.
        @Override
        public void onTaskResult(boolean isStatusOK, HashMap<String, Object> response) {
            if (isStatusOK) {
                MyLocationEntity mLocation = (MyLocationEntity) response.get("location");
                mLat = mLocation.getLat();
                mLon = mLocation.getLon();
            } else {
                // Falls back to the last known location so that the reload at the end of this
                // method still has coordinates to send.
                MyLocationEntity mLocation = MyLocation.getInstance(mActivity).getLastKnownLocation();
                mLat = mLocation.getLat();
                mLon = mLocation.getLon();

                boolean isAllProviderEnable = MyLocation.getInstance(mActivity).isProviderEnable();
                MyLog.d(TAG, "**********isAllProviderEnable: " + isAllProviderEnable);

                new AlertDialog.Builder(mActivity).setTitle(R.string.gps_load_error_title)
                        .setMessage(R.string.gps_load_error)
                        .setPositiveButton(R.string.gps_load_error_confirm2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying starts a new lookup with this same listener, so a later
                                // success replaces the coordinates and reloads again.
                                new GetLocationAsyncTask(mActivity, getLocationTaskListener, true).execute();
                            }
                        }).setNegativeButton(R.string.gps_load_error_confirm1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system location settings and closes this screen, so
                                // the request's result is never handled here.
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                BrowseNearbyDiscoveryActivity.this.finish();
                            }
                        }).create().show();
            }

            // Runs on both paths, so the list loads at once with the fallback coordinates even
            // while the error dialog is open.
            reLoadDiscovery();
        }

    };

    BaseAsyncTask.TaskResultListener getDiscoveryListTaskListener = new BaseAsyncTask.TaskResultListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onTaskResult(boolean isStatusOK, HashMap<String, Object> response) {
            if (isStatusOK) {
                ArrayList<Discovery> discoveries = (ArrayList<Discovery>) response.get("discoveries");
                // Appends rather than replaces, because reLoadDiscovery has already cleared the
                // list for page 0 and load-more keeps earlier pages.
                discoveryList.addAll(discoveries);
                // A full page of 30 suggests more may exist and keeps the load-more row; a shorter
                // page, say 12 items, hides it.
                mAdapter.setLoadMoreFlag(discoveries.size() == LOAD_DISCOVERY_SIZE);
                mAdapter.setData(discoveryList);

                showDiscoveryList();
            } else {
                Toast.makeText(mActivity, R.string.error_http, Toast.LENGTH_LONG).show();
            }

            // mPage is 0 after any reload, so the pull-to-refresh indicator is finished for
            // first-page requests whether or not they succeeded.
            if (mPage == 0) {
                mGridView.onRefreshComplete();
            }
        }
    };

    @Override
    protected boolean isRootActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.browse_nearby_discovery_activity);

        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.nearby_jump, -1);
        
        mLoadType = GeneralUtil.loadDiscoveryType(mActivity);
        // An empty or "all" stored type shows the all label, "landscape" its own label, and any
        // other value the food label.
        if (TextUtils.isEmpty(mLoadType) || mLoadType.equals("all")) {
        	mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_ARROW, R.string.filter_all, -1);
		} else if(mLoadType.equals("landscape")) {
			mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_ARROW, R.string.filter_landscape, -1);
		} else {
			mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_ARROW, R.string.filter_food, -1);
		}
        		

        mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchCityActivity.class);
                // Request code 1017 is matched in onActivityResult, which takes the chosen city's
                // coordinates and reloads.
                startActivityForResult(intent, 1017);
                MobclickAgent.onEvent(mActivity, "NearbyActivity", "ChuanYue");
            }
        });
        
        mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				showDialog();
        		MobclickAgent.onEvent(mActivity, "NearbyActivity", "GuoLv");
			}
		});

		// Either extra may be null, which triggers a location lookup below instead of a direct
		// reload.
		mLat = getIntent().getStringExtra("nearby_lat");
		mLon = getIntent().getStringExtra("nearby_lon");

        MyLog.d(TAG, "=====================> mLat:" + mLat);
        MyLog.d(TAG, "=====================> mLon:" + mLon);

        mRefreshView = findViewById(R.id.refresh_btn);
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoadDiscovery();
            }
        });

        mGridView = (PullToRefreshListView) findViewById(R.id.gridview);
        mGridView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadDiscovery();
            }
        });
        mGridView.addFooterView(LayoutInflater.from(this).inflate(R.layout.transparent_layer, null));

        mAdapter = new GridLikeViewAdapter(this);
        mAdapter.setGridViewListener(this);
        mGridView.setAdapter(mAdapter);


        // Created before the first request starts, since both listeners and reLoadDiscovery use
        // it.
        discoveryList = new ArrayList<Discovery>();
        
        // Both coordinates are needed; if either is missing, the lookup runs first and its
        // listener calls reLoadDiscovery.
        if (mLat == null || mLon == null) {
            new GetLocationAsyncTask(mActivity, getLocationTaskListener, true).execute();
        } else {
            reLoadDiscovery();
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		MyLog.d(TAG, "onResume >>");
	}

	private void showDialog() {
        // Wrapping the activity in Theme_Light styles the dialog and its list rows with that
        // theme.
        Context mContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] items = new String[]{getString(R.string.filter_all), getString(R.string.filter_landscape), getString(R.string.filter_food)};
        ListAdapter adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items);

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.filter_title)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                        switch (which) {
                        case 0:
                        	mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_ARROW, R.string.filter_all, -1);
                        	// The type is saved before the reload because reLoadDiscovery reads it
                        	// back from storage instead of taking a parameter.
                        	GeneralUtil.saveDiscoveryType(mActivity, "all");
                        	reLoadDiscovery();
                        	MobclickAgent.onEvent(mActivity, "NearbyActivity", "QuanBu");
                            break;
                        case 1:
                        	mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_ARROW, R.string.filter_landscape, -1);
                        	GeneralUtil.saveDiscoveryType(mActivity, "landscape");
                        	reLoadDiscovery();
                        	break;
                        case  2:
                        	mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_ARROW, R.string.filter_food, -1);
                        	GeneralUtil.saveDiscoveryType(mActivity, "food");
                        	reLoadDiscovery();
                        	break;
                        default:
                            break;
                        }
                        
                    }
                }).show();
    }

    /**
     * Starts over from page 0: the list is emptied before the request is sent, so the old items
     * are gone even if the request fails.
     */
    private void reLoadDiscovery() {
        mPage = 0;
        discoveryList.clear();
        MyLog.d(TAG, "mLat***:" + mLat);
        MyLog.d(TAG, "mLon***:" + mLon);

        mLoadType = GeneralUtil.loadDiscoveryType(mActivity);
        // An empty stored type becomes "all" and is persisted, so later loads and the filter label
        // agree.
        if (TextUtils.isEmpty(mLoadType)) {
        	mLoadType =  "all";
        	GeneralUtil.saveDiscoveryType(mActivity, "all");
        }
        
        // Task arguments go as strings in this order: longitude, latitude, type, page size, page
        // index.
        new GetDiscoveryListTask(mActivity, getDiscoveryListTaskListener, true).execute(mLon, mLat, mLoadType, LOAD_DISCOVERY_SIZE + "", mPage + "");
    }

    @Override
    public void onLoadMoreClickResult() {
        loadMoreDiscovery();
    }

    @Override
    public void onItemPositionChanged(int position) {

    }

    @Override
    public void onItemClickResult(int position) {
        // Positions at or past the list size, such as the load-more row, are ignored here.
        if (position < discoveryList.size()) {
            Intent i = new Intent(this, DiscoveryDetailActivity.class);
            // The Discovery object travels as an intent extra, so it must be Serializable or
            // Parcelable.
            i.putExtra("activity_key_discovery", discoveryList.get(position));
            startActivityForResult(i, 1018);
        }
    }

    protected void showDiscoveryList() {
        mRefreshView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Worked example of the page formula: with 30 items held the page is (30 + 29) / 30 = 1, and
     * with 31 items it is (31 + 29) / 30 = 2.
     */
    private void loadMoreDiscovery() {
        // The request asks for the page after those held, so a failed one is asked for again.
        mPage = (discoveryList.size() + LOAD_DISCOVERY_SIZE - 1) / LOAD_DISCOVERY_SIZE;

        // The type is read from storage again so this page matches the filter that the current
        // list was loaded with.
        mLoadType = GeneralUtil.loadDiscoveryType(mActivity);
        new GetDiscoveryListTask(mActivity, getDiscoveryListTaskListener, true).execute(mLon, mLat, mLoadType,
                LOAD_DISCOVERY_SIZE + "", mPage + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful city search changes the coordinates; any other request code or result
        // is ignored.
        if (requestCode == 1017 && resultCode == RESULT_OK) {
            mLat = data.getStringExtra("nearby_lat");
            mLon = data.getStringExtra("nearby_lon");

            reLoadDiscovery();
        }
    }
}
