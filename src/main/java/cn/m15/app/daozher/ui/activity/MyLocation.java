/*
 * Singleton around a Baidu LocationClient that collects the device's position and hands it to the
 * rest of the app. register starts the client, attaches both listeners and clears the previous
 * result, and the receive listener then parses each JSON reply into the public lon, lat and addr
 * fields. hasGPSResult either saves a complete result through GeneralUtil or asks the client for a
 * new one. getLastKnownLocation returns the live result, else the last saved location, else fixed
 * default coordinates. The static app field is handed to the LocationClient only when the first
 * instance is built, so it must be set before the first getInstance call.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.app.daozher.entity.GeneralUtil;
import cn.m15.app.daozher.entity.MyLocationEntity;
import cn.m15.app.daozher.entity.MyLog;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

import org.json.JSONObject;

public class MyLocation {

	private static MyLocation mInstance;
	public static Context mContext;
	public static final String TAG = "MyLocation";
	public static DaozherApp app;
	public static LocationClient mLocationClient = null;
	private String mData;
	public String lon =null;
	public String lat=null;
	public String addr=null;

	public boolean isProviderEnable() {
		return true;
	}

	public static MyLocation getInstance(Context context) {
		// The context is replaced on every call, even after the instance exists, so later saving
		// and loading use whichever context asked most recently.
		mContext = context;

		if (mInstance == null) {
			mInstance = new MyLocation();
			mLocationClient = new LocationClient(app);
			mLocationClient.setCoorType("bd09ll");
		}

		return mInstance;
	}
	
	/**
	 * Returns false and asks the client for a fix when either coordinate is empty; otherwise it
	 * stores the current result so that getLastKnownLocation can fall back to it after the live
	 * fields are cleared.
	 */
	public boolean hasGPSResult()
	{    
		boolean hasresult = true;
	    	if(TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat))
	    	{  
	    		mLocationClient.getLocation();
	    		hasresult = false;
	    	} else {
	    			
		    		MyLocationEntity location = new MyLocationEntity();
		    		location.setLat(lat);
		    		location.setLon(lon);
		    		location.setAdd(addr);
		    		GeneralUtil.saveUserLocation(mContext, location);
	    	}

	    	return hasresult;
	}
	

	public void register() {
		mLocationClient.start();
		mLocationClient.addLocationChangedlistener(new MyLocationChangedListener()); 
		mLocationClient.addRecerveListener(new MyReceiveListenner());
		/*
		 * 再次取地址之前，先把旧地址清除
		 */
		lon = null;
		lat=null;
		addr=null;

	}

	public void unRegister() {
		mLocationClient.stop();
	}

	 /**
	  * Only lon is tested here, so once lon is set, lat and addr are returned as they stand. With
	  * no live result and nothing saved, the fixed default coordinates are returned with a null
	  * address.
	  */
	 public MyLocationEntity getLastKnownLocation() {

		MyLocationEntity location = new MyLocationEntity();
      	if(TextUtils.isEmpty(lon))
		{  

      		/*
      		 * 还没有百度定位结果时，返回《最后一次加载地址》。如果都没有，返回默认地址
      		 */
      		
      		MyLog.d(TAG, "********use last" + "****************");
      		
			location = GeneralUtil.loadUserLocation(mContext);

			if(location == null)
			{
				MyLog.d(TAG, "********use defalut" + "****************");
				location = new MyLocationEntity();
				location.setLat("39.908711");
				location.setLon("116.397506");
				location.setAdd(null);
			}
					
		} else {
			
			/*
			 * 已得到百度定位结果
			 */
							        			
				location.setLat(lat);
				location.setLon(lon);
				location.setAdd(addr);
				MyLog.d(TAG, "********use baidu get location " + "****************");
			
		}
		
		MyLog.d(TAG,"***************************************");
		MyLog.d(TAG,"loadUserLocation:" + "*" + location.getLat() + "*");
		MyLog.d(TAG,"loadUserLocation:" + "*" + location.getLon() + "*");
		MyLog.d(TAG, "loadUserLocation:" + "*" + location.getAdd() + "*");
		MyLog.d(TAG,"***************************************");

		return location;
	}

	/**
	 * mData keeps only the latest message.
	 */
	public void logMsg(String str) {
		try {
			mData = str;
			MyLog.d(TAG, "++++++++++++++++++" +mData);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class MyLocationChangedListener implements LocationChangedListener {

		@Override
		public void onLocationChanged() {

			logMsg("LocationChangedListener: ");
		}

	}
    
	public class MyReceiveListenner implements ReceiveListener {

		@Override
		public void onReceive(String str) {

			logMsg("ReceiveListener: " + str);
			 
			if (str != null) {
			      try {
					JSONObject reader = new JSONObject(str);

					 JSONObject result = (JSONObject) reader.get("result");

					 JSONObject content = (JSONObject) reader.get("content");
					 
					 JSONObject point = (JSONObject) content.get("point");
					 
					 lon = point.getString("x");
					 lat=point.getString("y");
					 
			         // The address is read only when x came back non-empty; otherwise addr keeps
			         // whatever value it had before.
			         if(lon != null && !lon.equals(""))
			         {
						 JSONObject address = (JSONObject) content.get("addr");
						
						 addr =address.getString("detail");
			          }
			         
					Log.d(TAG,"lon:" + "*" + lat + "*");
					Log.d(TAG,"lon:" + "*" + lon + "*");
					Log.d(TAG,"addr:" + "*" + addr + "*");

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

	}	

}
