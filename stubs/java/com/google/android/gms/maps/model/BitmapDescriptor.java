// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API v2):
// a marker image, either a bitmap or a drawable resource id (0 when it is a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	/**
	 * These public fields exist only in this stub; the library's descriptor is opaque.
	 */
	public final Bitmap bitmap;
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
