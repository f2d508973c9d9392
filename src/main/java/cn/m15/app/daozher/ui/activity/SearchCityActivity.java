/*
 * Lets the user pick a location and hands its coordinates back to the calling activity. The list
 * starts with the last known device location, and a city-plus-area search through the map SDK
 * replaces the remaining rows with points of interest. The search button reads the panel, starts
 * the application-wide map manager and calls poiSearchInCity. The SDK answers through
 * onGetPoiResult, which rebuilds LocationEntityList and installs a fresh SearchListAdapter.
 * onCreate must create and start the map manager and init mSearch before any search can run, and
 * onPause stops the manager again.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.LocationEntity;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.tasks.BaseAsyncTask;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.app.daozher.ui.widget.SearchPanel;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchCityActivity extends MapActivity implements MKSearchListener{
	
	public static final String TAG = "SearchCityActivity";
	private SearchPanel searchPanel;
	private NavigationBar mNavigationBar;
	private ListView mListView;
	private Activity mActivity;

	/**
	 * Rows shown by the adapter; every rebuild in this class puts the current-location row back at
	 * index 0.
	 */
	ArrayList<LocationEntity> LocationEntityList;
	/**
	 * Assigned at the end of onCreate; the search click handler depends on it, and clicks are only
	 * delivered after onCreate has returned.
	 */
	MKSearch mSearch = null;
	MapView mMapView = null;
	/**
	 * The current-location row, kept as a field so each new result list can be prefixed with it.
	 */
	LocationEntity locationEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_city);
		mActivity = this;
		searchPanel = (SearchPanel)findViewById(R.id.edit_detail);
		try{
			// The panel's cancel button acts as the search trigger; if wiring it throws, the
			// activity is finished.
			searchPanel.getButtonCancel().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mActivity, "LocatePhotoActivity", "SouSuo");
					String city = searchPanel.getCity();
					// Without a city no search is sent, only a toast.
					if (TextUtils.isEmpty(city)) {
						Toast.makeText(mActivity, R.string.search_error_no_city, Toast.LENGTH_SHORT).show();
						return;
					}
					
					String area = searchPanel.getArea();
					// A blank area falls back to the city text as the keyword, e.g. city "X" with
					// an empty area searches for "X" in "X".
					area = TextUtils.isEmpty(area)? city : area;
					
					DaozherApp app = (DaozherApp)mActivity.getApplication();
					// The manager may have been stopped by onPause or by an earlier result, so it
					// is restarted before every search.
					app.mBMapMan.start();
					mSearch.poiSearchInCity(city, area);
				}
			});
			searchPanel.setBackgroundResource(R.drawable.search_bg);
		}catch(Exception e){
			finish();
		}
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_BACK, R.string.cancel, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MobclickAgent.onEvent(SearchCityActivity.this, "SearchCityActivity", "QuXiao");
			}
		});

		mNavigationBar.setRightButtonGone();
		
		mListView = (ListView)findViewById(R.id.listview);
		
		LocationEntityList = new ArrayList<LocationEntity>();
		locationEntity = new LocationEntity();
		// Seeds the list with the last known location, so one choosable row exists even before any
		// search.
		MyLocationEntity myLocation = MyLocation.getInstance(mActivity).getLastKnownLocation();
		locationEntity.setLat(myLocation.getLat());
		locationEntity.setLon(myLocation.getLon());
		locationEntity.setName(getString(R.string.current_location));
		LocationEntityList.add(locationEntity);
		mListView.setAdapter(new SearchListAdapter(mActivity));
		
		// The map manager is held by the application object and shared; it is created and
		// initialised with the app key only when absent, but started on every creation.
		DaozherApp app = (DaozherApp)SearchCityActivity.this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new DaozherApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 需要设置该activity为默认activity,才能使用地图服务
		super.initMapActivity(app.mBMapMan);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mSearch = new MKSearch();
		// Registers this activity as the search listener, so answers arrive in the onGet...Result
		// callbacks below.
		mSearch.init(app.mBMapMan, this);
	}
	
	/**
	 * Returning true without starting anything swallows the system search request.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}
	
	/**
	 * Replaces the list with the "latlon_list_via_name" entries of a task result and reinserts the
	 * current-location row at index 0; a failure only shows a toast.
	 */
	BaseAsyncTask.TaskResultListener queryCityTaskResultListener = new BaseAsyncTask.TaskResultListener() {
		@Override
		public void onTaskResult(boolean success, HashMap<String, Object> res) {
			if (success) {
				LocationEntityList.clear();
				LocationEntityList = (ArrayList<LocationEntity>) res.get("latlon_list_via_name");
				LocationEntityList.add(0, locationEntity);
				mListView.setAdapter(new SearchListAdapter(mActivity));
			} else {
				Toast.makeText(mActivity, R.string.getloction_error, Toast.LENGTH_LONG).show();
			}
		};
	};
	
	/**
	 * Renders LocationEntityList and also handles taps: the constructor registers the adapter as
	 * the list's item-click listener, so each newly installed adapter takes over tap handling.
	 */
	private class SearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		LayoutInflater mInflater;

		public SearchListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			return LocationEntityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by index from LocationEntityList, so the item is just its position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocationEntity mTag = LocationEntityList.get(position);
			
			View view = mInflater.inflate(R.layout.nearby_list_item, parent, false);
			TextView mAddress = (TextView) view.findViewById(R.id.nearby_name);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(mTag.getName());
			// Colours only the name part: for "Park--Road 1" the span covers the first 4
			// characters, "Park"; without "--" the whole text is coloured.
			int location = mTag.getName().indexOf("--");
			if (location == -1) {
				 location = mTag.getName().length();
			}
			builder.setSpan(new ForegroundColorSpan(Color.argb(255, 50, 79, 133)), 0, location, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			mAddress.setText(builder);
			
			// The entity rides on the row view, so onItemClick reads coordinates from the tapped
			// view instead of indexing the list again.
			view.setTag(mTag);
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MyLog.d(TAG, "****************************");
			Intent intent = new Intent();
			intent.putExtra("nearby_lat", ((LocationEntity)view.getTag()).getLat());
			intent.putExtra("nearby_lon", ((LocationEntity)view.getTag()).getLon());
			MyLog.d(TAG, "mLat***:" + ((LocationEntity)view.getTag()).getLat());
			MyLog.d(TAG, "mLon***:" + ((LocationEntity)view.getTag()).getLon());
			// Position 0 is the current-location row, so it is reported as a different analytics
			// event than a search hit.
			if (position == 0) {
				MobclickAgent.onEvent(SearchCityActivity.this, "SearchCityActivity", "DangQianWeiZhi");
			} else {
				MobclickAgent.onEvent(SearchCityActivity.this, "SearchCityActivity", "ChuanYueChengGong");
			}
			// The caller receives the entity's latitude and longitude under nearby_lat and
			// nearby_lon.
			SearchCityActivity.this.setResult(RESULT_OK, intent);
			SearchCityActivity.this.finish();
		}

	}
	
	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		
	}
	
	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {
		// A nonzero error code or a null result stops here with a toast and leaves the list
		// unchanged.
		if (error != 0 || res == null) {
			Toast.makeText(mActivity, R.string.search_no_result, Toast.LENGTH_LONG).show();
			return;
		}
		
		MyLog.d(TAG,"---- onGetPoiResult-- --"+ res.getNumPois());
		// Three outcomes: hits in this city rebuild the list; no hits but matches elsewhere name
		// the first other city in a toast; otherwise a no-result toast.
		if (res.getCurrentNumPois() > 0) {
			LocationEntityList.clear();
			LocationEntityList.add(locationEntity);
			for(int i=0;i<res.getAllPoi().size();i++){
				MKPoiInfo PoiInfo = (MKPoiInfo) res.getAllPoi().get(i);
				LocationEntity l = new LocationEntity();
				// Names take the form "name--address" when an address exists, which is the
				// separator getView splits on for colouring.
				if(PoiInfo.address != null && !PoiInfo.address.equals("")){
					l.setName(PoiInfo.name+"--"+PoiInfo.address);
				}else{
					l.setName(PoiInfo.name);
				}
				// Points hold integer microdegrees; dividing by 1e6 gives degrees as a string,
				// e.g. 39915000 becomes "39.915".
				l.setLat(PoiInfo.pt.getLatitudeE6()/1e6+"");
				l.setLon(PoiInfo.pt.getLongitudeE6()/1e6+"");
				LocationEntityList.add(l);
			}
			// A new adapter is installed rather than notifying the old one, which also
			// re-registers the item-click listener.
			mListView.setAdapter(new SearchListAdapter(mActivity));
		}else if(res.getCityListNum() > 0){
			Toast.makeText(mActivity, mActivity.getString(R.string.search_in_other_city, res.getCityListInfo(0).city),Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(mActivity, R.string.search_no_result, Toast.LENGTH_LONG).show();
		}
		
		DaozherApp app = (DaozherApp) mActivity.getApplication();
		// Stops the shared manager once a result is handled; the next search starts it again.
		app.mBMapMan.stop();
	}
	
	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
	}
	
	@Override
	protected void onPause() {
		// The manager is stopped before the superclass pause so map work halts while the screen is
		// hidden.
		DaozherApp app = (DaozherApp) getApplication();
		app.mBMapMan.stop();
		super.onPause();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
