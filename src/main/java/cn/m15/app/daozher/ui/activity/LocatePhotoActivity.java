/*
 * Lets the user pick a map position for a discovery and returns it to the caller. onCreate sets up
 * the shared BMapManager, the map view, a pin overlay placed at the last known location, a
 * location listener, and a search panel that feeds MKSearch. It also wires buttons that move the
 * pin to the map center or to the user's position. The chosen point is kept in geoPoint, which
 * each path updates together with the overlay, and the OK button returns it as "tag_lat" and
 * "tag_lon" extras in microdegrees. onResume and onPause register and remove the listener and
 * start and stop the map manager.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;
import cn.m15.app.daozher.ui.widget.SearchPanel;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.mobclick.android.MobclickAgent;

/*
 * 这个Activity是用于给发现定位的， 打开地图后那枚定位针要根据用
 * 户所在地点渲染到正确的位置上。
 * 
 * 这个Acitivity将实现：用户搜索地图，然后地图自动移到那儿，搜索
 * 结果是那枚定位针。
 */
public class LocatePhotoActivity extends MapActivity {
	public static final String TAG = "LocatePhotoActivity";
	/**
	 * The currently chosen pin position as E6 integers (degrees times one million), kept in step
	 * with discoveryOverlay.
	 */
	private GeoPoint geoPoint;
	private MapView  mapView;
	private MapController mc;
	
	private NavigationBar mNavigationBar;
	private Button mMapCenterButton;
	MyLocationOverlay mMyLocationOverlay;
	private MyOverlay discoveryOverlay;
	private Button mMyLocationButton;
	private SearchPanel searchPanel;
	private final Activity mContext = this;
	LocationListener mLocationListener = null;
	/**
	 * Set by a search or by the my-location button; once true, onLocationChanged leaves the pin
	 * where it is.
	 */
	public boolean mUserMoveCursor = false;
	MKSearch mSearch = null;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locate_photo_activity);
		searchPanel = (SearchPanel) findViewById(R.id.edit_detail);
		
		// If wiring the search panel throws, the activity is asked to finish.
		try {
			searchPanel.getButtonCancel().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "LocatePhotoActivity", "SouSuo");

					String city = searchPanel.getCity();
					if (TextUtils.isEmpty(city)) {
						Toast.makeText(mContext, R.string.search_error_no_city, Toast.LENGTH_SHORT).show();
					}else{
						String area = searchPanel.getArea();
						
						if (TextUtils.isEmpty(area)) {
							// With no area typed, the city name is used as the search keyword, so
							// the city "Beijing" with an empty area searches "Beijing" in Beijing.
							area = city;
						}
						// This is set before the search starts, so a location update that arrives
						// while the asynchronous result is pending cannot pull the pin back.
						mUserMoveCursor = true;
						// mSearch is created later in onCreate, but this line only runs on a
						// click, after onCreate has finished. Results come back in onGetPoiResult.
						mSearch.poiSearchInCity(city, area);
					}
					
				}
				
			});

			searchPanel.setBackgroundResource(R.drawable.search_bg);
		} catch (Exception e) {
			finish();
		}
		
		mMapCenterButton = (Button) this.findViewById(R.id.map_center_button);
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setTitle(getString(R.string.location_photo));
		
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.cancel, -1);
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.ok, -1);
		
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mContext, "LocatePhotoActivity", "QuXiao");
				finish();
			}
		});
		
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mContext, "LocatePhotoActivity", "OK");
				
				// The E6 integers are widened to double, so a point at 31.23 degrees latitude is
				// returned as 31230000.0.
				if (geoPoint != null) {
					double lat = geoPoint.getLatitudeE6();
					double lon = geoPoint.getLongitudeE6();

					Intent intent = new Intent();
					intent.putExtra("tag_lat", lat);
					intent.putExtra("tag_lon", lon);
					
					setResult(Activity.RESULT_OK, intent);
					finish();
					
				}
				
			}
		});

		//com.baidu.mapapi.map的调用方法1
		DaozherApp app = (DaozherApp)getApplication();
		// The manager is kept on the application object and initialised only once; later visits
		// reuse it and only call start.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
		    /**
		     * 如果BMapManager没有初始化则初始化BMapManager
		     */
			app.mBMapMan.init(app.mStrKey, new DaozherApp.MyGeneralListener());
		}
		app.mBMapMan.start();
	    /**
	     * 由于MapView在setContentView()中初始化,所以它需要位于setContentView()
	     * 之后
	     */
		super.initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.map);
		mapView.setTraffic(false);
	    mapView.setBuiltInZoomControls(true);   //设置启用内置的缩放控件
	    mc = mapView.getController();   //得到mMapView的控制权,可以用它控制和驱动平移和缩放
	    //设置地图默认的缩放比例
	    mc.setZoom(15);
	    mapView.setDrawOverlayWhenZooming(true);
		
		//下面添加地图的图层来实现定位
	    // 定位图层初始化
        mMyLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(mMyLocationOverlay);
        
        mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				if (location != null){
					// Degrees are scaled by 1e6 and truncated to int, so 31.2345678 becomes
					// 31234567.
					GeoPoint pt = new GeoPoint((int)(location.getLatitude()*1e6), 
							(int)(location.getLongitude()*1e6));
					MyLog.d(TAG, "**** onLocationChanged :" + pt.toString());
					// The pin follows location updates only until the user has chosen a point.
					// discoveryOverlay is assigned later in onCreate; this works because the
					// listener is registered only in onResume, which runs after onCreate.
					if (pt!=null && !mUserMoveCursor){
						geoPoint = pt;
						mapView.getController().animateTo(geoPoint);
						discoveryOverlay.setGeoPoint(geoPoint);
					}
				}
			}
        };
        
        
        // 下面添加图钉然后定位到我所在的位置
        discoveryOverlay = new MyOverlay(mContext, false);
        MyLocationEntity location = MyLocation.getInstance(mContext).getLastKnownLocation();
        // The last known location gives latitude and longitude as strings, which are parsed and
        // scaled the same way; this is the pin's starting point.
        geoPoint = new GeoPoint((int)(Double.parseDouble(location.getLat())*1e6), (int)(Double.parseDouble(location.getLon())*1e6));
        discoveryOverlay.setGeoPoint(geoPoint);
        mc.animateTo(geoPoint);
        
        mapView.getOverlays().add(mMyLocationOverlay);
        mapView.getOverlays().add(discoveryOverlay);
        
        mMapCenterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "LocatePhotoActivity", "FangDaTouZhen");
				// The pin jumps to the point at the map center. mUserMoveCursor is left as it is,
				// so later location updates can still move the pin.
				geoPoint = mapView.getMapCenter();
				//设置中心点
				MyLog.d(TAG, "***geoPoint.getLatitudeE6():" + geoPoint.getLatitudeE6());
				MyLog.d(TAG, "***geoPoint.getLongitudeE6():" + geoPoint.getLongitudeE6());
				discoveryOverlay.setGeoPoint(geoPoint);
				mapView.getController().animateTo(geoPoint);
			}
		});
        
        mMyLocationButton = (Button) findViewById(R.id.my_location);
        // Prefers the overlay's current fix and falls back to the last known location when the
        // overlay has none yet.
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//先确定一个用户未移动过按钮的位置。从定位管理器中获得
				if(mMyLocationOverlay.getMyLocation() != null){
					geoPoint = mMyLocationOverlay.getMyLocation();
				} else {
					MyLocationEntity location = MyLocation.getInstance(mContext).getLastKnownLocation();
					geoPoint = new GeoPoint((int)(Double.parseDouble(location.getLat())*1e6), (int)(Double.parseDouble(location.getLon())*1e6));
				}

				discoveryOverlay.setGeoPoint(geoPoint);
				mc.animateTo(geoPoint);
				// Stops later location updates from overriding the point the user just chose.
				mUserMoveCursor = true;
				MobclickAgent.onEvent(mContext, "LocatePhotoActivity", "WoDeWeiZhi");
			}
		});
        
        // 初始化搜索模块，注册事件监听  
        mSearch = new MKSearch();  
        mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
			        int error) {
			}
			
			// Any non-zero error or missing result is treated as no result. Otherwise the first
			// POI wins; failing that, a suggested other city is named in a toast.
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			    // 错误号可参考MKEvent中的定义
			    if (error != 0 || res == null) {
					Toast.makeText(mContext, R.string.search_no_result, Toast.LENGTH_LONG).show();
			    	return;
			    } else {
					MyLog.d(TAG, "---- onGetPoiResult-- --"+ res.getNumPois());
					
			    	// 在此处理正常结果
			    	if (res != null && res.getCurrentNumPois() > 0) {
			    		//将地图移动到第一个POI中心点
			    		geoPoint = res.getAllPoi().get(0).pt;
			    		// Only the first POI is used; both geoPoint and the pin move there.
			    		mapView.getController().animateTo(geoPoint);
						discoveryOverlay.setGeoPoint(geoPoint);
						Toast.makeText(mContext, mContext.getString(R.string.search_result, res.getAllPoi().get(0).name), Toast.LENGTH_LONG).show();
			    	} else if (res != null && res.getCityListNum() > 0) {
			    		// There is no match in the chosen city but there are matches elsewhere, so
			    		// the first such city is named.
			    		Toast.makeText(mContext, mContext.getString(R.string.search_in_other_city, res.getCityListInfo(0).city), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.search_no_result, Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
			        int error) {
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
			        int error) {
			}
        });
	}
	
	@Override
	protected void onPause() {
		DaozherApp app = (DaozherApp)getApplication();
		// Removes the listener and stops the manager before super, mirroring onResume, so the
		// listener is detached while the screen is paused.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mMyLocationOverlay.disableMyLocation();
		app.mBMapMan.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume() {

		DaozherApp app = (DaozherApp)getApplication();
		// Registers the listener each time the screen resumes; onPause removes it.
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mMyLocationOverlay.enableMyLocation();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// This map shows no route.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity that returns RESULT_OK also closes this screen with RESULT_OK, but
		// without the coordinate extras.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Returning true without calling super keeps the default search handling from starting over
	 * the map.
	 */
	@Override
    public boolean onSearchRequested() {
        return true;
    }
}
