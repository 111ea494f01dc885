// Stand-in for com.readystatesoftware.mapviewballoons.BalloonOverlayView (android-mapviewballoons
// library): the balloon shown above a tapped map item; subclasses fill the inner layout in
// setupView() and show an item in setBalloonData().
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	private LinearLayout layout;
	private TextView title;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(10, 0, 10, balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(10, 10, 10, 10);
		setupView(context, layout);
		addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void setupView(Context context, ViewGroup parent) {
		title = new TextView(context);
		title.setTextColor(Color.BLACK);
		parent.addView(title);
	}

	public void setData(Item item) {
		layout.setVisibility(VISIBLE);
		setBalloonData(item, layout);
	}

	/**
	 * Shows only the title; the library's default balloon also shows the snippet and has a close
	 * button.
	 */
	protected void setBalloonData(Item item, ViewGroup parent) {
		if (title != null) {
			title.setText(item.getTitle());
		}
	}
}
