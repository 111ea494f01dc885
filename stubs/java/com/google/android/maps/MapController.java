// Stand-in for com.google.android.maps.MapController (Google Maps API v1 add-on): keeps the
// centre and zoom it is given so a test can read them.
package com.google.android.maps;

public class MapController {

	public GeoPoint center;
	public int zoom;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/**
	 * The level is not clamped, unlike the real setZoom.
	 */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
