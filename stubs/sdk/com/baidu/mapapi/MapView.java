/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a plain view that draws a light map background and, over it, each overlay of its list, with
 * the points placed around the centre at the zoom level.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(39908711, 116397506);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	/** Maps points to pixels around the centre. */
	public class Projection {
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null)
				out = new Point();
			double scale = pixelsPerDegree(mZoom) / 1e6;
			out.x = getWidth() / 2 + (int) ((point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale);
			out.y = getHeight() / 2 - (int) ((point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale);
			return out;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static double pixelsPerDegree(int zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public Projection getProjection() {
		return new Projection();
	}

	public void setTraffic(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 240, 226));
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
			overlay.draw(canvas, this, false, System.currentTimeMillis());
	}
}
