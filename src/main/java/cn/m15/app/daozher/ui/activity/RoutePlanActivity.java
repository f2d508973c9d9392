/*
 * Map screen that plans a driving, transit or walking route from the device's current location to
 * a destination passed in the intent as "target_lat" and "target_lon". onCreate ensures the
 * application-wide BMapManager exists, places a destination marker, and registers a location
 * listener that frames both points until the user first searches. Each button click removes the
 * marker, marks the search as started and issues the matching MKSearch request. The search
 * listener then replaces all overlays with the first route found. onResume and onPause start and
 * stop location updates and the map manager as a pair.
 */
package cn.m15.app.daozher.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLog;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;

/**
 * 路线规划页面<br>
 * 从当前位置到目标位置发起驾车、公交、步行检索并绘制结果
 */
public class RoutePlanActivity extends MapActivity {

    public static final String TAG = "RoutePlanActivity";
    
	TextView mBtnDrive = null;	// 驾车搜索
	TextView mBtnTransit = null;	// 公交搜索
	TextView mBtnWalk = null;	// 步行搜索
	MapView mMapView = null;	// 地图View
	MKSearch mSearch = null;	// 搜索模块
	LocationListener mLocationListener = null; // onResume时注册此listener，onPause时需要Remove
	MyLocationOverlay mMyLocationOverlay;
	
	/**
	 * Start point in microdegrees; stays null until the first location fix, which blocks
	 * searching.
	 */
	GeoPoint stNodeGeo;
	/**
	 * Destination in microdegrees, set once in onCreate from the intent extras.
	 */
	GeoPoint enNodeGeo;
	/**
	 * Destination marker, removed from the map on the first search button click.
	 */
	MyOverlay myEndOverlay;
	
	/**
	 * Set on the first button click so later location fixes stop re-centering and re-zooming the
	 * map.
	 */
	private boolean mSearched;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeplan);
		DaozherApp app = (DaozherApp)this.getApplication();
		
        // The manager lives on the application object and is created and initialised only once,
        // but start() runs on every onCreate.
        if (app.mBMapMan == null) {
        	app.mBMapMan = new BMapManager(getApplication());
        	app.mBMapMan.init(app.mStrKey, new DaozherApp.MyGeneralListener());
		}
        app.mBMapMan.start();
        // 如果使用地图SDK，请初始化地图Activity
        super.initMapActivity(app.mBMapMan);
        
        mMapView = (MapView)findViewById(R.id.bmapView);
        mMapView.setBuiltInZoomControls(true);
        //缩放时绘制覆盖物
        mMapView.setDrawOverlayWhenZooming(true);

        // 启用位置监听
        mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
    	mMapView.getOverlays().add(mMyLocationOverlay);
      
    	mLocationListener = new LocationListener() {
    		@Override
            public void onLocationChanged(Location location) {
    			if (location != null) {
	                // Degrees are scaled to integer microdegrees, e.g. latitude 39.915 becomes
	                // 39915000.
	                stNodeGeo = new GeoPoint((int)(location.getLatitude() * 1E6),
	                		(int)(location.getLongitude()* 1E6));

	                MyLog.d(TAG,"**** onLocationChanged :" + stNodeGeo.toString());
	                
	                // Before any search, each fix frames both points: start latitude 39900000 and
	                // end 39920000 give a midpoint of 39910000 and a latitude span of 20000.
	                if (stNodeGeo != null && !mSearched) {
	                	//将地图移到起点和终点中间，并缩放到能同时显示两点
		        	    GeoPoint midGP = new GeoPoint(
		        	    		(stNodeGeo.getLatitudeE6()+enNodeGeo.getLatitudeE6())/2,
		        	    		(stNodeGeo.getLongitudeE6()+enNodeGeo.getLongitudeE6())/2);
		        	    mMapView.getController().animateTo(midGP);

		        	    mMapView.getController().zoomToSpan(
                				Math.abs(stNodeGeo.getLatitudeE6()-enNodeGeo.getLatitudeE6()),
                				Math.abs(stNodeGeo.getLongitudeE6()-enNodeGeo.getLongitudeE6()));

	                }
    			}
    		}
    	};
       
    	//拿到终点坐标
        String targetLat = getIntent().getStringExtra("target_lat");
        String targetLon = getIntent().getStringExtra("target_lon");
        
        // Both extras must be present and numeric, otherwise parsing throws and onCreate fails.
        enNodeGeo = new GeoPoint((int) (Double.parseDouble(targetLat) * 1E6),
        		(int)(Double.parseDouble(targetLon)*1E6));
        
        myEndOverlay = new MyOverlay(this, false);
    	myEndOverlay.setGeoPoint(enNodeGeo);
    	mMapView.getOverlays().add(myEndOverlay);

        /**
         * 初始化搜索模块，注册事件监听
         */
        mSearch = new MKSearch();
        // Each route callback shows a toast on a nonzero error code or null result; otherwise it
        // draws only the first plan and centres on the result's start.
        mSearch.init(app.mBMapMan, new MKSearchListener(){
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}
			
			/**
			 * 驾车路线搜索结果
			 */
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(RoutePlanActivity.this, R.string.route_error_no_rout_driving, Toast.LENGTH_SHORT).show();
		      		return;
		      	}
				RouteOverlay routeOverlay = new RouteOverlay(RoutePlanActivity.this, mMapView);
				// 此处仅展示一个方案
				routeOverlay.setData(res.getPlan(0).getRoute(0)); 
				// Clearing removes every overlay, including the location overlay and any earlier
				// route, before the new route is added.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}
			//实现公交结果的绘制
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(RoutePlanActivity.this, R.string.route_error_no_rout_bus, Toast.LENGTH_SHORT).show();
					
		      		return;
		      	}
				
				TransitOverlay routeOverlay = new TransitOverlay(RoutePlanActivity.this, mMapView);
				// 此处仅展示一个方案
				routeOverlay.setData(res.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
			}
			//实现步行结果的绘制
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(RoutePlanActivity.this, R.string.route_error_no_rout_walk, Toast.LENGTH_SHORT).show();
		      		return;
		      	}
				RouteOverlay routeOverlay = new RouteOverlay(RoutePlanActivity.this, mMapView);
				// 此处仅展示一个方案
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate();
				mMapView.getController().animateTo(res.getStart().pt);
				
			}
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}
		});
    	
    	mBtnDrive = (TextView)findViewById(R.id.drive);
    	mBtnTransit = (TextView)findViewById(R.id.transit);
    	mBtnWalk = (TextView)findViewById(R.id.walk);
    	View.OnClickListener clickListener = new View.OnClickListener(){
			public void onClick(View v) {
			    // The marker is dropped and mSearched set before the search, even if the search is
			    // then refused for lack of a location.
			    mMapView.getOverlays().remove(myEndOverlay);
			    mSearched = true;
				SearchButtonProcess(v);
			}
    	};
    	mBtnDrive.setOnClickListener(clickListener);
    	mBtnTransit.setOnClickListener(clickListener);
    	mBtnWalk.setOnClickListener(clickListener);
	}
	
	/**
	 * 响应路线搜索按钮点击事件
	 * @param v 任一种路线搜索按钮
	 */
	void SearchButtonProcess(View v) {
		// Without a location fix there is no start point, so the search is refused with a toast.
		if (stNodeGeo == null) {
			Toast.makeText(RoutePlanActivity.this, R.string.route_error_no_my_position, Toast.LENGTH_SHORT).show();
      		return;
      	}

		// 起点--终点都使用了坐标搜索
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = stNodeGeo;
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = enNodeGeo;
		
		//实现驾车、步行、公交的发起
		if (mBtnDrive.equals(v)) {
			// The same default city string from resources is used for both start and end, and for
			// the transit and walking searches below.
			mSearch.drivingSearch(getString(R.string.route_default_city), stNode, getString(R.string.route_default_city), enNode);
		}
		else if (mBtnTransit.equals(v)) {
			mSearch.transitSearch(getString(R.string.route_default_city), stNode, enNode);
		}
		else if (mBtnWalk.equals(v)) {
			mSearch.walkingSearch(getString(R.string.route_default_city), stNode, getString(R.string.route_default_city), enNode);
		}
	}

	
	@Override
	protected void onPause() {
		DaozherApp app = (DaozherApp)getApplication();
    	// Stops location updates and the map manager while the screen is hidden; onResume
    	// re-registers both.
    	app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
    	mMyLocationOverlay.disableMyLocation();
    	app.mBMapMan.stop();
		super.onPause();
	}


	@Override
	protected void onResume() {
		DaozherApp app = (DaozherApp)getApplication();
    	app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
    	mMyLocationOverlay.enableMyLocation();
    	app.mBMapMan.start();
    	super.onResume();
	}


	/**
	 * MapActivity requires this override; false is reported to it even while a route overlay is
	 * shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}



}
