/*
 * Shows a searchable list of places for one POI code, sorted by distance from the last stored
 * position, with a banner above it. onCreate reads the title, code and logo URLs from the
 * launching intent and the current latitude and longitude from shared preferences. It then starts
 * two background loads: one for the place list, which is parsed from JSON into poiPlaces, and one
 * for the banner. After the list arrives, each place gets a distance in kilometres, the list is
 * sorted nearest first and copied into filteredData. The search watcher rebuilds filteredData on
 * every edit, and tapping a row opens PoiPlaceDetailActivity for the entry at that position in
 * filteredData.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import de.rennovia.autorast.adapter.POIPlaceListAdapter;
import de.rennovia.autorast.model.PoiPlaceList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiPlaceListActivity extends Activity {

	private ListView poi_place_listview;
	private FetchableImageView poi_place_bannerlayout;
	private TextView poiPlaceTitle;
	private Context mContext;

	String bannerlink;
	private String bannerId;

	String bannerlogo;


	private EditText searchText;
	private ImageView clearBtn;

	private ProgressDialog pd;

	InternetConnection ic = new InternetConnection();

	Rennovia rennovia = new Rennovia();
	/**
	 * The full list, filled by the background load. It is never filtered and is the source the
	 * search watcher copies from.
	 */
	private List<PoiPlaceList> poiPlaces = new ArrayList<PoiPlaceList>();

	/**
	 * The entries that currently match the search text. Row clicks index into this list, so it
	 * must hold the same rows, in the same order, as the adapter shows.
	 */
	ArrayList<PoiPlaceList> filteredData = new ArrayList<PoiPlaceList>();

	private String poiCode;

	private String imgUrl;

	private String imgLargeUrl;
	/**
	 * Keys of the extras this screen reads from its launching intent.
	 */
	protected static final String INTENT_TITLE = "place_title";
	protected static final String INTENT_POI_PLACE_LOGO = "poi_place_logo";
	public static final String INTENT_POI_LARGE_LOGO = "poi_large_logo";
	protected static final String INTENT_POI_CODE = "place_poi_code";
	protected static final String TAG = PoiPlaceListActivity.class.getName();
	private POIPlaceListAdapter mAdapter;
	SharedPreferences prefs;
	
	/**
	 * The last stored position. A value of 0 means no position, and getDistance then returns -1
	 * for every place.
	 */
	double lat = 0, lng = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_place_list);
		mContext = this;
		prefs = getSharedPreferences(PrefernceData.PREFS_NAME, MODE_PRIVATE);
		poiPlaceTitle = (TextView) findViewById(R.id.poi_place_title);
		poi_place_bannerlayout = (FetchableImageView) findViewById(R.id.poi_place_bannerlayout);
		poi_place_listview = (ListView) findViewById(R.id.poi_place_listview);
		searchText = (EditText) findViewById(R.id.poiplace_search_edittext);
		clearBtn = (ImageView) findViewById(R.id.poiplace_search_clearbtn);

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
		});
		
		// This runs before the watcher is attached, so it starts no filtering. The watcher's
		// empty-text branch calls mAdapter without a null check, and mAdapter is only created
		// further down.
		searchText.setText("");
		textChangerEvent();
		
		
		String title = getIntent().getStringExtra(INTENT_TITLE);
		poiCode = getIntent().getStringExtra(INTENT_POI_CODE);
		imgUrl = getIntent().getStringExtra(INTENT_POI_PLACE_LOGO);
		imgLargeUrl = getIntent().getStringExtra(INTENT_POI_LARGE_LOGO);
		if (title != null) {
			poiPlaceTitle.setText(title);
		}
		
		// Coordinates are stored as strings. An empty or missing value leaves lat or lng at 0.
		String currentLatitude = prefs.getString(
				PrefernceData.PREFS_CURRENT_LATITUDE, "");
		String currentLongitude = prefs.getString(
				PrefernceData.PREFS_CURRENT_LONGITUDE, "");
		if (currentLatitude != null && !currentLatitude.equals("")) {
			lat = Double.parseDouble(currentLatitude);
		}
		if (currentLongitude != null && !currentLongitude.equals("")) {
			lng = Double.parseDouble(currentLongitude);
		}

		// The adapter gets the same poiPlaces list, the logo URL and the position before any data
		// arrives. Rows appear once the load calls setData.
		mAdapter = new POIPlaceListAdapter(PoiPlaceListActivity.this, poiPlaces,
				imgUrl,lat,lng);
		poi_place_listview.setAdapter(mAdapter);
		
		final String url = "http://www.rastplatz-portal.example/index.html/?option=com_driversapp&task=POIListing&format=json&poicode="
				+ poiCode;
		// Without a connection no load starts, so the list stays empty and only a message is
		// shown.
		if (ic.isonline(PoiPlaceListActivity.this)) {
			loadPoiPlaceList(url);
		} else {
			showMsg("keine Internetverbindung.");
		}


		try{
			
			// loadBannerContents checks connectivity itself and does nothing when offline.
			loadBannerContents();
			poi_place_bannerlayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Until the banner load has stored a link, bannerlink is null and taps on the
					// banner do nothing.
					if((ic.isonline(PoiPlaceListActivity.this) && bannerlink != null) && !bannerlink.equals("") ) {
						Intent i = new Intent(PoiPlaceListActivity.this,BannerDetail.class);
						Bundle b = new Bundle();
						b.putString("link", bannerlink);
						b.putString("id", bannerId);
						i.putExtras(b);
						startActivity(i);

					}
				}
			});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		
		
		
		poi_place_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes filteredData, because a filtered view shows only matching
				// rows. For example, row 0 after a search is the first match, not the first place
				// overall.
				PoiPlaceList place = filteredData.get(position);
				Intent intent = new Intent(PoiPlaceListActivity.this,
						PoiPlaceDetailActivity.class);
				intent.putExtra("poi_code", poiCode);
				intent.putExtra("poi_placeid", place.getPlace_id());
				intent.putExtra("poi_lat", place.getLatitude());
				intent.putExtra("poi_lng", place.getLongitude());
				intent.putExtra("icon_url", imgUrl);
				intent.putExtra("icon_large_url", imgLargeUrl);
				intent.putExtra("place_name", place.getTitle());
				intent.putExtra("poi_code", place.getPlace_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds filteredData from poiPlaces after each edit. The text is trimmed and lowercased, so
	 * typing " A7 " searches for "a7". Empty text restores every place. Otherwise a place is kept
	 * when its toString() contains the text. The nearest-first order of poiPlaces carries over
	 * into the result.
	 */
	private void textChangerEvent() {
		searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchStr = searchText.getText().toString().trim().toLowerCase();
                // Cleared first so that matches from the previous edit do not remain.
                filteredData.clear();
            	if(searchStr.length()==0) {
            		filteredData.addAll(poiPlaces);  //populate the adapter with all data                
                    mAdapter.setFilterdData(filteredData);
                }
                else{
                	for(PoiPlaceList d : poiPlaces){
                        if(d.toString().contains(searchStr)){
                        	filteredData.add(d);
                        }
                    }
                	if (mAdapter != null) {
						mAdapter.setFilterdData(filteredData);
					}
                }
               

            }
        });
	}

	/**
	 * Fetches and parses the list off the main thread, then computes distances and sorts on the
	 * main thread while a progress dialog is shown. The request uses the url captured from the
	 * method parameter, because execute passes no arguments.
	 */
	private void loadPoiPlaceList(String url) {
		new AsyncTask<String, Void, String>() {
			private String response = null;

			@Override
			protected void onPreExecute() {
				// pd is kept in a field so that onPostExecute can dismiss it.
				pd = ProgressDialog.show(PoiPlaceListActivity.this, "",
						"Daten werden geladen!");

			}

			@Override
			protected String doInBackground(String... params) {
				try {
					response = rennovia.getReuest(url);
					Log.d(TAG, response);
					// Expects a top-level object with a "poiList" array. Each entry carries
					// latitude, longitude, place_id, highway, title, address, search_field1 and
					// search_field2; getString throws when any of them is missing.
					JSONObject poilistObject = new JSONObject(response);
					JSONArray poilistArray = poilistObject
							.getJSONArray("poiList");
					for (int i = 0; i < poilistArray.length(); i++) {
						final PoiPlaceList poiPlaceList = new PoiPlaceList();
						JSONObject poiJsonObject = poilistArray
								.getJSONObject(i);
						poiPlaceList.setLatitude(poiJsonObject
								.getString("latitude"));
						poiPlaceList.setLongitude(poiJsonObject
								.getString("longitude"));
						poiPlaceList.setPlace_id(poiJsonObject
								.getString("place_id"));
						poiPlaceList.setHighway(poiJsonObject
								.getString("highway"));
						poiPlaceList.setTitle(poiJsonObject.getString("title"));
						poiPlaceList.setAddress(poiJsonObject
								.getString("address"));
						poiPlaceList.setSearch_field1(poiJsonObject
								.getString("search_field1"));
						poiPlaceList.setSearch_field2(poiJsonObject
								.getString("search_field2"));
						// Places are added as they are parsed, so entries parsed before a failure
						// stay in poiPlaces.
						poiPlaces.add(poiPlaceList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure returns null. onPostExecute does not look at the result and
					// works with whatever poiPlaces already holds.
					return null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// When nothing was parsed, the list stays empty and only the dialog is closed.
				if (poiPlaces != null && poiPlaces.size() > 0) {
					for (int i = 0; i < poiPlaces.size(); i++) {
						poiPlaces.get(i).setDistance(getDistance(poiPlaces.get(i)));
					}
					// Sorts nearest first. Places without a distance have -1, so they sort ahead
					// of all the others.
					Collections.sort(poiPlaces,
							new Comparator<PoiPlaceList>() {
								@Override
								public int compare(PoiPlaceList s1,
										PoiPlaceList s2) {
									return Double.compare(s1.getDistance(),
											s2.getDistance());
								}
							});
					// filteredData starts as the full sorted list, so row clicks map correctly
					// before any search is made.
					filteredData.addAll(poiPlaces);
					mAdapter.setData(poiPlaces);
				}
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}
			}
		}.execute();
	}

	/**
	 * Returns the straight-line distance in kilometres: Location.distanceTo gives metres, which
	 * are divided by 1000, so 12500 m becomes 12.5. It returns -1 when either place coordinate is
	 * null or empty, when the stored latitude or longitude is 0, or when a coordinate fails to
	 * parse.
	 */
	private Double getDistance(PoiPlaceList currentPlace) {
		double distance = -1;
		if ((currentPlace.getLatitude() != null && currentPlace.getLongitude() != null && !currentPlace
				.getLatitude().equals(""))&& !currentPlace.getLongitude().equals("")
						&& lat != 0 && lng != 0) {
			try {
				Location current_location = new Location("Current location");
				current_location.setLatitude(lat);
				current_location.setLongitude(lng);
				Location near_locations = new Location(currentPlace.getTitle());
				near_locations.setLatitude(Double.valueOf(currentPlace
						.getLatitude()));
				near_locations.setLongitude(Double.valueOf(currentPlace
						.getLongitude()));
				distance = (current_location.distanceTo(near_locations) / 1000);

				return distance;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return distance;
	}

	
	/**
	 * Fetches the banner info in the background and stores the link, id and logo in fields that
	 * the banner click listener reads. The logo image is shown only when parsing succeeded.
	 */
	private void loadBannerContents() {
		if(ic.isonline(PoiPlaceListActivity.this))
		{
		new AsyncTask<String, Void, String>() {

			

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				try{
				Log.i("jfsd",getResources().getString(R.string.devicetype));
				// The request uses the base URL, this screen's banner slot id and the device type,
				// all taken from string resources.
				String bannerInfo= rennovia.getBannerInfo(getResources().getString(R.string.Url), getResources().getString(R.string.UnterwegsPlaceListid),getResources().getString(R.string.devicetype));
				JSONObject json_banner = new JSONObject(bannerInfo);
				bannerlink = json_banner.getString("link");
				Log.i("link",bannerlink);
				bannerId = json_banner.getString("id");
				bannerlogo = json_banner.getString("logo").toString();
				Log.i("logo",bannerlogo);
				// s becomes non-null only after all three fields were read. A JSONException leaves
				// s null, so no image is set, but fields read before the failure keep their
				// values.
				s="success";
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
				return s;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					poi_place_bannerlayout.setImage(bannerlogo);
				}
			}
		}.execute();
		}
	}


	/**
	 * Shows an alert with the given text and one OK button, which cancels the dialog.
	 */
	void showMsg(String s)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);

		alertbox.setMessage(s);

		alertbox.setNeutralButton("OK",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				arg0.cancel();
			}
		});

		alertbox.show();
	}
	
}
