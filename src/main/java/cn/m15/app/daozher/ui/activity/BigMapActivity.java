/*
 * Shows one discovery as a marker on a Baidu map centred on it. It also offers to open that place,
 * or directions to it from the user's position, in Google Maps through a web URI. Both positions
 * arrive as intent extras in millionths of a degree: the map uses them as integers, and the dialog
 * divides them by 1E6 for the URI. The map manager lives on the application object and is created
 * on first use, started in onCreate and onResume, and stopped in onPause.
 */
package cn.m15.app.daozher.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.R;
import cn.m15.app.daozher.ui.widget.NavigationBar;
import cn.m15.app.daozher.ui.widget.NavigationButton;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.mobclick.android.MobclickAgent;

public class BigMapActivity extends MapActivity {
	private static final String TAG = "BigMapActivity";
	private Context mContext = this;

	private MapView mapView;
	private MapController mc;
	double disvoeryLat;
	double disvoeryLon;
	double myLat;
	double myLon;
	private NavigationBar mNavigationBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_map_activity);
		
		// Missing extras fall back to 0.0.
		disvoeryLat = getIntent().getDoubleExtra("discovery_lat", 0.0);
		disvoeryLon = getIntent().getDoubleExtra("discovery_lon", 0.0);
		myLat = getIntent().getDoubleExtra("my_lat", 0.0);
		myLon = getIntent().getDoubleExtra("my_lon", 0.0);
		
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		mNavigationBar.setLeftButtonStyle(NavigationButton.NAVI_BTN_STYLE_IMAGE_ONLY,
				-1, R.drawable.home);
		mNavigationBar.setRightButtonStyle(NavigationButton.NAVI_BTN_STYLE_TEXT_ONLY, R.string.directions, -1);
		mNavigationBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, TAG, "FanHui");
				// Result code 999 is set only on this path; leaving by the system back key keeps
				// the default canceled result.
				setResult(999);
				finish();
			}
		});
		mNavigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, TAG, "LuXian");
				showDialog();
			}
		});
		
		DaozherApp app = (DaozherApp)getApplication();
		// The manager is shared through DaozherApp and is built and initialised only once; later
		// screens reuse it and only start it.
		if (app.mBMapMan==null){
		    app.mBMapMan = new BMapManager(getApplication());
		    app.mBMapMan.init(app.mStrKey, new DaozherApp.MyGeneralListener());
        }
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.map);
		mc = mapView.getController();
		// The casts truncate the microdegree doubles, e.g. 39908000.7 becomes 39908000, which is
		// 39.908000 degrees.
		GeoPoint gp = new GeoPoint((int)(disvoeryLat), (int)(disvoeryLon));
		MyOverlay myOverlay = new MyOverlay(mContext, false);
		myOverlay.setGeoPoint(gp);
		mapView.getOverlays().add(myOverlay);
		mc.setZoom(15);
		mc.animateTo(gp);
	}

	@Override
	protected void onPause() {
	    DaozherApp app = (DaozherApp)getApplication();
	    app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
	    DaozherApp app = (DaozherApp)getApplication();
	    app.mBMapMan.start();
		super.onResume();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Builds a light-themed list dialog with two choices; the index passed to the listener selects
	 * the case below.
	 */
	public void showDialog() {
		Context context = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		// 选项
		final String[] optionsDialog = new String[] {
				getString(R.string.open_in_maps),
				getString(R.string.get_direction) };
		// 监听
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which) {
				case 0:{
					// 在google地图上打开
					double lat1 =  disvoeryLat / 1E6;
					double long1 = disvoeryLon / 1E6;
					Uri uri = Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + lat1 + "," + long1);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// If no app can handle the URI, the exception is printed and the analytics
					// event below is still sent.
					try {
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(mContext, TAG,"ZaiDiTuZhongDaKai");
					break;
				}
				case 1:{
					// 获取路线
					double lat1 =  disvoeryLat / 1E6;
					double long1 = disvoeryLon / 1E6;
					double lat2 =  myLat / 1E6;
					double long2 = myLon / 1E6;
					// saddr is the user's position and daddr the discovery, so the route runs from
					// the user to the discovery.
					Uri uri = Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&" +
								"saddr=" + lat2 + "," + long2 + "&daddr=" + lat1 + "," + long1 + "&hl=zh");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(mContext, TAG,"HuoQuLuXian");
					break;
				}
				}
			}
		};
		// 构建Builder
		ListAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, optionsDialog);
		// -1 leaves no item checked, so any tap counts as a choice; the listener dismisses the
		// dialog itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setSingleChoiceItems(adapter, -1, listener);
		builder.show();
	}
	
	@Override
	public boolean onSearchRequested() {
		return true;
	}
	
	
}
