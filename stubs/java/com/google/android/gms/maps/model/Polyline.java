// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps Android API v2): a line
// on a GoogleMap; the map keeps its PolylineOptions.
package com.google.android.gms.maps.model;

public final class Polyline {

	/**
	 * Has no members, while the real Polyline offers its points, colour, width and remove().
	 */
	public Polyline() {
	}
}
