/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * draws a route as its straight leg from start to end.
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class RouteOverlay extends Overlay {
	GeoPoint mStart, mEnd;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mStart = route.mStart;
		mEnd = route.mEnd;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (mStart == null)
			return false;
		Point a = mapView.getProjection().toPixels(mStart, null), b = mapView.getProjection().toPixels(mEnd, null);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(30, 136, 229));
		paint.setStrokeWidth(6);
		canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		canvas.drawCircle(a.x, a.y, 8, paint);
		canvas.drawCircle(b.x, b.y, 8, paint);
		return false;
	}
}
