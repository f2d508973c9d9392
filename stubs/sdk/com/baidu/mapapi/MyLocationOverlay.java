/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * the "my location" dot, at the fix MKLocationManager reports while it is enabled.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		return MKLocationManager.fix() != null;
	}

	public void disableMyLocation() {
		mEnabled = false;
	}

	/** The fix while enabled, else null. */
	public GeoPoint getMyLocation() {
		Location fix = mEnabled ? MKLocationManager.fix() : null;
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6));
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		GeoPoint me = getMyLocation();
		if (me != null) {
			Point p = mapView.getProjection().toPixels(me, null);
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
		return false;
	}
}
