// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API v2): a camera
// move, keeping its target and zoom, or its bounds and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/**
	 * Unlike the library's opaque CameraUpdate, this stub exposes its contents.
	 */
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
