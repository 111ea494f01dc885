// Stand-in for com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay
// (android-mapviewballoons library): an ItemizedOverlay that opens a balloon on the MapView at
// a tapped item; a click on the balloon is handed to onBalloonTap().
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<Item> {

	private final MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	private int viewOffset;
	private int currentFocusedIndex;
	private Item currentFocusedItem;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		viewOffset = 0;
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Stays 0 here, because the library's setBalloonBottomOffset() is not offered.
	 */
	public int getBalloonBottomOffset() {
		return viewOffset;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	@Override
	protected boolean onTap(int index) {
		currentFocusedIndex = index;
		currentFocusedItem = getItem(index);

		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			balloonView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBalloonTap(currentFocusedIndex, currentFocusedItem);
				}
			});
		}
		balloonView.setData(currentFocusedItem);

		MapView.LayoutParams params = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				currentFocusedItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}
}
