/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * keeps the map's centre and zoom level.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoom) {
		mMapView.mZoom = Math.max(3, Math.min(18, zoom));
		mMapView.invalidate();
		return mMapView.mZoom;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/** Picks the largest zoom at which the span fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int size = Math.max(1, Math.min(mMapView.getWidth(), mMapView.getHeight()));
		int zoom = 18;
		while (zoom > 3 && Math.max(latSpanE6, lonSpanE6) / 1e6 * MapView.pixelsPerDegree(zoom) > size)
			zoom--;
		setZoom(zoom);
	}
}
