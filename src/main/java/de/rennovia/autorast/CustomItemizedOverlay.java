/*
 * Map overlay that keeps station markers in a list and opens a station's detail screen when its
 * balloon is tapped. Markers are added one by one through addOverlay, and populate() after each
 * add makes the map base class read size() and createItem again. A tap parses the marker snippet
 * as a station id and a description flag, then checks the flag and the connection before starting
 * DetailviewActivity.
 */
package de.rennovia.autorast;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class CustomItemizedOverlay<Item extends OverlayItem> extends
		BalloonItemizedOverlay<CustomOverlayItem> {

	/**
	 * List position is the index the base class passes to createItem.
	 */
	private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();
	private Context c;

	InternetConnection ic = new InternetConnection();

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenter(defaultMarker), mapView);
		// The map's context is used for starting activities and showing toasts.
		c = mapView.getContext();
	}

	public void addOverlay(CustomOverlayItem overlay) {
		m_overlays.add(overlay);
		populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {

		// An empty snippet skips all handling. For "12,1" temp[0] is the id "12" and temp[1] the
		// flag "1"; a flag of "0" shows the no-details toast.
		if (!item.getSnippet().equals("")) {
			// snippet holds "<station id>,<display_desc flag>"
			String temp[] = item.getSnippet().split(",");

			if (!temp[1].equals("0")) {

				if (ic.isonline(c)) {

					Intent i = new Intent(c, DetailviewActivity.class);
					Bundle b = new Bundle();
					b.putString("id", temp[0]);
					i.putExtras(b);
					c.startActivity(i);

				} else {
					Toast.makeText(c, "Verbindung zum Server fehlgeschlagen!",
							Toast.LENGTH_SHORT).show();
				}

			}

			else {
				Toast.makeText(c, "Keine Detailinformationen vorhanden",
						Toast.LENGTH_SHORT).show();
			}

		}

		// The tap counts as handled in every case.
		return true;
	}

	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		return new CustomBalloonOverlayView<Item>(getMapView().getContext(),
				getBalloonBottomOffset());

	}
}
