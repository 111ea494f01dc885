// Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps API v1 add-on): an overlay
// of items that the subclass supplies through size() and createItem(); populate() reads them.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> mItems = new ArrayList<Item>();

	/**
	 * defaultMarker is ignored here, while the real overlay draws it for items that have no marker
	 * of their own.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected static Drawable boundCenter(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return balloon;
	}

	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
