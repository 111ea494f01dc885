// Stand-in for com.google.android.maps.Overlay (Google Maps API v1 add-on): base of everything
// kept in MapView.getOverlays().
package com.google.android.maps;

/**
 * Empty, unlike the real Overlay, which has draw() and onTap().
 */
public abstract class Overlay {
}
