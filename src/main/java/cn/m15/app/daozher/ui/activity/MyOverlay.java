/*
 * Map overlay that draws one bitmap at a geographic point. setGeoPoint supplies the point, and on
 * every draw call that point is projected to screen pixels so the marker follows panning and
 * zooming. When built as a ball, the bitmap is centred on the point; otherwise its bottom centre
 * sits on it, like a pin. setPinRes swaps the drawable by decoding it again.
 */
package cn.m15.app.daozher.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import cn.m15.app.daozher.R;
import cn.m15.app.daozher.entity.MyLog;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

public class MyOverlay extends Overlay {

	private static final String TAG = "MyOverlay";

	private GeoPoint mMyOverlayGeoPoint; // 定位图标经纬度
	private Context mContext;

	private Bitmap bmp ;
	private int pinRes = R.drawable.red_pin;
	private boolean mIsBall;

	public MyOverlay(Context context,boolean isball) {

		mContext = context;

		// The default drawable is decoded once here; setPinRes decodes a replacement.
		bmp = BitmapFactory.decodeResource(mContext.getResources(), pinRes);
		mIsBall = isball;
		
	}
	public void setPinRes(int pinIn)
	{
		pinRes = pinIn;
		bmp = BitmapFactory.decodeResource(mContext.getResources(), pinRes);
	}

	public void setGeoPoint(GeoPoint geoIn) {

		mMyOverlayGeoPoint = geoIn;

	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {

		Paint paint = new Paint();
		Point mCurrentLocationMapPoint = new Point();

		// Nothing is drawn until setGeoPoint has been called.
		if (mMyOverlayGeoPoint == null)
			return true;

		// This logs before projection, so it always prints the initial 0:0.
		MyLog.d(TAG,
				"First!!!X:Y" + mCurrentLocationMapPoint.x + ":"
						+ mCurrentLocationMapPoint.y);
		MyLog.d(TAG, "bmp!!!X:Y" + bmp.getWidth() + ":" + bmp.getHeight());

		mapView.getProjection().toPixels(mMyOverlayGeoPoint,
				mCurrentLocationMapPoint);
		// For a 40×60 bitmap projected to pixel (100,200), the ball is drawn from (80,170) so it
		// is centred, while the pin is drawn from (80,140) so its bottom edge touches the point.
		if(mIsBall)
		{
			/*
			 * find location show center
			 */
		canvas.drawBitmap(
				bmp,
				(mCurrentLocationMapPoint.x - (bmp.getWidth() / 2)),
				(mCurrentLocationMapPoint.y - (bmp.getHeight() / 2)),
				paint);
		} else {
			
			/*
			 * find location, discovery item 
			 */
			
			    canvas.drawBitmap(
				bmp,
				(mCurrentLocationMapPoint.x - (bmp.getWidth() / 2)),
				(mCurrentLocationMapPoint.y - bmp.getHeight()),
				paint);
			}
		MyLog.d(
				TAG,
				"X:Y" + mCurrentLocationMapPoint.x + ":"
						+ mCurrentLocationMapPoint.y);
		return super.draw(canvas, mapView, shadow, when);

	}
}
