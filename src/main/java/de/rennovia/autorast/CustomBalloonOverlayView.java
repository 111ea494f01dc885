package de.rennovia.autorast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/**
 * Balloon that shows only the title of a CustomOverlayItem.
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends
		BalloonOverlayView<CustomOverlayItem> {

	private TextView title;

	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	/**
	 * Inflate the balloon layout into the parent and keep a reference to the
	 * title view.
	 */
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		// setup our custom view content
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into parent attaches the layout to it. The title view must be captured here
		// because setBalloonData writes to it on every tap.
		View mView = mLayoutInflater.inflate(R.layout.balloon_overlay, parent);
		title = (TextView) mView.findViewById(R.id.balloon_item_title);

	}

	/**
	 * Fill the balloon views with the data of the given item.
	 */
	@Override
	protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {

		// set the title for this pushpin
		title.setText(item.getTitle());
	}
}
