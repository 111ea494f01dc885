/*
 * Map marker whose third constructor argument becomes the OverlayItem snippet, plus an image URL
 * that stays null until set.
 */
package de.rennovia.autorast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem {

	protected String mImageURL;

	public CustomOverlayItem(GeoPoint point, String title, String id) {
		super(point, title, id);
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		mImageURL = imageURL;
	}

}
