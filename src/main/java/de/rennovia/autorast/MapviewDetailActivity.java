/*
 * Shows one station on a Google map, with a marker and a tappable banner. The station's title,
 * coordinates and the veda and company flags arrive as intent extras. One background task fetches
 * the banner as in the other detail screens. A second task reads the company table from Database
 * and picks a marker bitmap (veda icon, pin, or a downloaded company logo) into the marker field;
 * its onPostExecute scales that bitmap and places it at the station's position. The camera starts
 * at a fixed position and moves to the station when the marker is added.
 */
package de.rennovia.autorast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.Overlay;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapviewDetailActivity extends FragmentActivity {

	GoogleMap map;
	LatLng latlong;
	List<Overlay> mapOverlays;
	Bitmap marker = null;
	String title;
	String latitude;
	String longitude;
	String veda;
	String company;
	Database db;
	List<Map<String, String>> companyData;
	String[] company_id;
	Bitmap companyLogo;
	Bitmap[] comapnylogo;
	int width, height;
	FetchableImageView info_banner;
	String bannerlink;
	private String bannerId;
	String bannerlogo;
	Bitmap bitmap;
	Rennovia rennovia = new Rennovia();
	InternetConnection ic = new InternetConnection();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		db = new Database(this);
		// The intent must carry these extras; latitude and longitude must later parse as doubles
		// in loadMapContents.
		Bundle b = getIntent().getExtras();
		title = b.getString("title");
		latitude = b.getString("latitude");
		longitude = b.getString("longitude");
		veda = b.getString("veda");
		company = b.getString("company");

		info_banner = (FetchableImageView) findViewById(R.id.img_infoBanner);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		loadBannerContents();
		// The try only guards registering the listener; the banner fetch above handles its own
		// JSON errors.
		try {
			info_banner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ic.isonline(MapviewDetailActivity.this)) {
						if (bannerlink != null && !bannerlink.equals("")) {
							Intent i = new Intent(MapviewDetailActivity.this,
									BannerDetail.class);
							Bundle b = new Bundle();
							b.putString("link", bannerlink);
							b.putString("id", bannerId);
							i.putExtras(b);
							startActivity(i);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// findFragmentById finds the map fragment declared in the layout, so this must follow
		// setContentView.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Fixed starting view at zoom 15, replaced once the station's marker is placed.
		latlong = new LatLng(50.793436, 10.513916);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 15));

		loadMapContents();

	}

	// Load Banner image
	private void loadBannerContents() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String s = "";
				try {
					String bannerInfo = rennovia
							.getBannerInfo(
									getResources().getString(R.string.Url),
									getResources().getString(
											R.string.mapdetailpageid),
									getResources().getString(
											R.string.devicetype));

					JSONObject json_banner = new JSONObject(bannerInfo);
					bannerlink = json_banner.getString("link");
					Log.i("link", bannerlink);
					bannerId = json_banner.getString("id");
					bannerlogo = json_banner.getString("logo").toString();
					Log.i("logo", bannerlogo);
					s = "success";
				} catch (JSONException e) {
					e.printStackTrace();
					s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					info_banner.setImage(bannerlogo);
				}
			}
		};
		task.execute();
	}

	private void loadMapContents() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... v) {
				try {
					companyData = db.getCompanyData();
					// The database is closed right after the single read this screen needs.
					db.closeDb();

					company_id = new String[companyData.size()];
					String company_name[] = new String[companyData.size()];
					String company_image[] = new String[companyData.size()];
					comapnylogo = new Bitmap[companyData.size()];

					// Copies the id, name and image of each company row into parallel arrays by
					// index.
					for (int i = 0; i < companyData.size(); i++) {
						company_id[i] = companyData.get(i).get("id");
						company_name[i] = companyData.get(i).get("name");
						company_image[i] = companyData.get(i).get("image");
					}

					// A company value of "0" means the station uses a bundled icon, chosen by
					// whether veda is "1"; any other value is matched against the company ids.
					if (company.equals("0")) {
						if (veda.equals("1")) {
							marker = scaleBitmapAndKeepRation(
									BitmapFactory.decodeResource(getResources(),
											R.drawable.veda_icon), 110, 110);
						} else {
							marker = scaleBitmapAndKeepRation(
									BitmapFactory.decodeResource(getResources(),
											R.drawable.poinpin), 110, 110);
						}
					} else {
						// Every match overwrites marker, so with duplicate ids the last one wins;
						// the logo URL is the companylogourl resource followed by the row's image
						// name.
						for (int j = 0; j < company_id.length; j++) {
							if (company_id[j].equals(company)) {
								companyLogo = rennovia
										.DownloadImage(getResources()
												.getString(
														R.string.companylogourl)
												+ company_image[j]);
								marker = companyLogo;
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends the work early; onPostExecute still runs with whatever
					// marker holds.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// without the operator's logo (not in the DB, not fetched) the station gets the pin
				if (marker == null)
					marker = BitmapFactory.decodeResource(getResources(), R.drawable.poinpin);
				// Scales again to fit 100 wide by 110 tall, keeping the aspect ratio; a 110x110
				// icon from above becomes 100x100.
				Bitmap scaledMarker = scaleBitmapAndKeepRation(marker, 110, 100);
				// Parsing happens here on the UI thread, so a missing or malformed coordinate
				// extra throws NumberFormatException.
				latlong = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
				map.addMarker(new MarkerOptions().position(latlong)
						.title(title)
						.icon(BitmapDescriptorFactory.fromBitmap(scaledMarker)));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 15));

			}
		};
		task.execute();

	}

	@SuppressWarnings("deprecation")
	public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp,
			int reqHeightInPixels, int reqWidthInPixels) {
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(),
				TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels,
				reqHeightInPixels), Matrix.ScaleToFit.CENTER);
		Bitmap scaledBitmap = Bitmap.createBitmap(TargetBmp, 0, 0,
				TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);

		return scaledBitmap;
	}

}
