package de.rennovia.autorast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of the stations of a station list (string-array extras, one index a station). Each station
 * gets the marker MapviewDetailActivity would show for it: the veda icon, the plain pin, or its
 * operator's logo. Tapping a balloon opens the station's details.
 */
public class MapviewActivity extends MapActivity {

	MapView mapView;
	String[] id, title, latitude, longitude, company, veda, display_desc;
	Rennovia rennovia = new Rennovia();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this, getString(R.string.mapKey));
		setContentView(mapView);

		Bundle b = getIntent().getExtras();
		id = b.getStringArray("id");
		title = b.getStringArray("title");
		latitude = b.getStringArray("latitude");
		longitude = b.getStringArray("longitude");
		company = b.getStringArray("company");
		veda = b.getStringArray("veda");
		display_desc = b.getStringArray("dispaly_decs");

		// centre on the average of the station coordinates
		double lat = 0, lng = 0;
		for (int i = 0; i < id.length; i++) {
			lat += Double.parseDouble(latitude[i]);
			lng += Double.parseDouble(longitude[i]);
		}
		if (id.length > 0) {
			mapView.getController().setCenter(
					new GeoPoint((int) (lat / id.length * 1E6),
							(int) (lng / id.length * 1E6)));
		}
		mapView.getController().setZoom(7);

		loadMarkers();
	}

	// downloads one logo per operator, then adds one overlay per marker
	private void loadMarkers() {
		new AsyncTask<Void, Void, Map<String, Bitmap>>() {

			@Override
			protected Map<String, Bitmap> doInBackground(Void... params) {
				Map<String, Bitmap> logos = new HashMap<String, Bitmap>();
				Database db = new Database(MapviewActivity.this);
				List<Map<String, String>> companyData = db.getCompanyData();
				db.closeDb();
				for (int i = 0; i < id.length; i++) {
					if (company[i].equals("0") || logos.containsKey(company[i]))
						continue;
					Bitmap logo = null;
					for (Map<String, String> c : companyData) {
						if (company[i].equals(c.get("id"))) {
							logo = rennovia.DownloadImage(getString(R.string.companylogourl)
									+ c.get("image"));
						}
					}
					logos.put(company[i], logo);
				}
				return logos;
			}

			@Override
			protected void onPostExecute(Map<String, Bitmap> logos) {
				Map<String, CustomItemizedOverlay<CustomOverlayItem>> overlays = new LinkedHashMap<String, CustomItemizedOverlay<CustomOverlayItem>>();
				for (int i = 0; i < id.length; i++) {
					String key;
					Bitmap marker;
					if (!company[i].equals("0") && logos.get(company[i]) != null) {
						key = company[i];
						marker = logos.get(company[i]);
					} else if (company[i].equals("0") && veda[i].equals("1")) {
						key = "veda";
						marker = BitmapFactory.decodeResource(getResources(), R.drawable.veda_icon);
					} else {
						// plain pin, also when an operator logo could not be loaded
						key = "pin";
						marker = BitmapFactory.decodeResource(getResources(), R.drawable.poinpin);
					}
					CustomItemizedOverlay<CustomOverlayItem> overlay = overlays.get(key);
					if (overlay == null) {
						overlay = new CustomItemizedOverlay<CustomOverlayItem>(
								new BitmapDrawable(getResources(),
										MapviewDetailActivity.scaleBitmapAndKeepRation(marker, 110, 110)),
								mapView);
						overlays.put(key, overlay);
						mapView.getOverlays().add(overlay);
					}
					overlay.addOverlay(new CustomOverlayItem(new GeoPoint(
							(int) (Double.parseDouble(latitude[i]) * 1E6),
							(int) (Double.parseDouble(longitude[i]) * 1E6)),
							title[i], id[i] + "," + display_desc[i]));
				}
				mapView.invalidate();
			}
		}.execute();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
