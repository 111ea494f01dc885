// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API v2): a marker
// on a GoogleMap, made from MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private final MarkerOptions options;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	/**
	 * Read live from the MarkerOptions, which a real Marker does not keep.
	 */
	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
