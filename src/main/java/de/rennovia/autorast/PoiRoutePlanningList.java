/*
 * Shows points of interest along a driving route between a source and a destination place named in
 * the Intent, as a list or on a map. onCreate loads the place list from a JSON endpoint while both
 * place names are geocoded, first by the platform Geocoder and then by the Google geocoding web
 * service as fallback. When the source coordinates or the list arrive, each place's distance from
 * the source is set and the list is re-sorted nearest first, so either may come first. The map tab
 * draws place markers, end pins and a route polyline fetched on a worker thread and drawn through
 * a Handler.
 */
package de.rennovia.autorast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.rennovia.autorast.adapter.RoutePlanListAdapter;
import de.rennovia.autorast.model.PoiPlaceList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class PoiRoutePlanningList extends Activity {
	/**
	 * Log tag used when printing the raw place-list response.
	 */
	private String TAG = PoiRoutePlanningList.class.getCanonicalName();
	/**
	 * Intent extra key for the POI category code. With the two place extras below, it is read once
	 * in onCreate and sent as query parameters of the place-list request.
	 */
	protected static final String INTENT_POI_CODE = "poi_code";
	private Context mContext;
	private String poi_code;
	SharedPreferences prefs;
	private RelativeLayout listBtn, mapBtn;
	private LinearLayout llListView, llMapView;
	private MapFragment mapFragment;
	private GoogleMap myMap;
	protected static final String INTENT_SOURECE_PLACE = "source_place";
	protected static final String INTENT_DESTINATION_PLACE = "destination_place";
	/**
	 * Geocoded end points of the route. A value of 0 means not yet known, and getDistance and the
	 * route-bounds code both treat 0 this way. The geocoding tasks write these, including from
	 * background threads in the web fallbacks.
	 */
	double source_lat = 0, source_lng = 0, destination_lat = 0,
			destination_lng = 0;
	/**
	 * Set to true only when geocoding of that place succeeds. loadMap draws the route and end pins
	 * only when both are true.
	 */
	boolean isSourceLocationFound = false,
			isDestinationLocationFound = false;
	private ListView poiListView;
	private RoutePlanListAdapter mAdapter;

	Handler routeMapHandler;

	/**
	 * Directions document fetched by drawRoute's worker thread and read by routeMapHandler on the
	 * main thread once the message arrives.
	 */
	Document doc;
	/**
	 * Route points parsed from doc. Once this list is non-empty, loadMap redraws the route from it
	 * instead of fetching again.
	 */
	ArrayList<LatLng> directionPoint = new ArrayList<LatLng>();
	private MapDirection md;
	/**
	 * Maps a map marker's id to the place it shows, so an info-window tap can open that place.
	 * Each drawPins call rebuilds it.
	 */
	HashMap<String, PoiPlaceList> markerId = new HashMap<String, PoiPlaceList>();
	private String source_place = "", destination_place = "";

	/**
	 * Banner link, id and image, set by loadBannerContents' background task. bannerlink stays null
	 * until that task succeeds, so banner taps do nothing before then.
	 */
	String bannerlink;
	private String bannerId;
	String bannerlogo;

	InternetConnection ic = new InternetConnection();
	Rennovia rennovia = new Rennovia();

	private ProgressDialog pd;
	/**
	 * Device position read from preferences in onCreate, or 0 when not stored. It is only passed
	 * to the adapter at construction, before setLocation gives the adapter the source coordinates.
	 */
	private double lat;
	private double lng;
	private FetchableImageView bannerView;

	/**
	 * Single list shared with mAdapter, the item click listener and drawPins. Adapter positions
	 * index straight into it. It is filled and re-sorted only in onPostExecute methods, which run
	 * on the main thread, and each re-sort is followed by mAdapter.setData.
	 */
	private List<PoiPlaceList> poiPlaces = new ArrayList<PoiPlaceList>();

	private AdapterView.OnItemClickListener mOnItemClickListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// position indexes poiPlaces directly, which holds because the adapter was given this
			// same list in the same order.
			PoiPlaceList place = poiPlaces.get(position);

			Intent intent = new Intent(PoiRoutePlanningList.this,
					PoiPlaceDetailActivity.class);
			// Both poi_code and poi_placeid carry the place id, and the small icon URL also fills
			// icon_large_url.
			intent.putExtra("poi_code", place.getPlace_id());
			intent.putExtra("poi_placeid", place.getPlace_id());
			intent.putExtra("poi_lat", place.getLatitude());
			intent.putExtra("poi_lng", place.getLongitude());
			intent.putExtra("icon_url", place.getIcon_url());
			intent.putExtra("icon_large_url", place.getIcon_url());
			intent.putExtra("place_name", place.getTitle());
			intent.putExtra("poi_code", place.getPlace_id());
			startActivity(intent);

		}
	};

	/**
	 * Set by drawPins. The map button calls loadMap only while this is false. An attempt that
	 * stopped before drawPins (no map, or an end place not yet geocoded) is therefore retried on
	 * the next tap.
	 */
	boolean isMapLoaded = false;
	private boolean isListDisplayed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_route_planning_list);
		mContext = PoiRoutePlanningList.this;
		bannerView = (FetchableImageView) findViewById(R.id.routelist_bannerLayout);
		listBtn = (RelativeLayout) findViewById(R.id.routeplan_place_listbtn_layout);

		mapBtn = (RelativeLayout) findViewById(R.id.routeplan_place_mapbtn_layout);
		poiListView = (ListView) findViewById(R.id.routeplan_place_listview);
		prefs = this.getSharedPreferences("Rennovia", Context.MODE_PRIVATE);

		mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.routeplan_place_map);

		isListDisplayed = false;
		llListView = (LinearLayout) findViewById(R.id.ll_list_view);
		llMapView = (LinearLayout) findViewById(R.id.ll_map_view);

		poi_code = getIntent().getStringExtra(INTENT_POI_CODE);

		source_place = getIntent().getStringExtra(INTENT_SOURECE_PLACE);
		destination_place = getIntent().getStringExtra(
				INTENT_DESTINATION_PLACE);

		// Stored as strings. An empty or missing value leaves lat or lng at 0.
		String currentLatitude = prefs.getString("currentLatitude", "");
		String currentLongitude = prefs.getString("currentLogitude", "");

		if (currentLatitude != null && !currentLatitude.equals(""))
			lat = Double.parseDouble(currentLatitude);

		if (currentLongitude != null && !currentLongitude.equals(""))
			lng = Double.parseDouble(currentLongitude);

		// The adapter starts with the empty shared list and the device position. setData and
		// setLocation later give it the sorted places and the source coordinates.
		mAdapter = new RoutePlanListAdapter(this, poiPlaces, "", lat, lng);
		poiListView.setAdapter(mAdapter);

		poiListView
				.setOnItemClickListener(mOnItemClickListner);
		// Banner failures are only logged, so they cannot stop the rest of onCreate.
		try {
			loadBannerContents();
			bannerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (ic.isonline(PoiRoutePlanningList.this)) {

						if (bannerlink != null && !bannerlink.equals("")) {
							Intent i = new Intent(PoiRoutePlanningList.this,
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

		// Place names go through URLFormatter before entering the query, while poi_code is
		// appended as it is.
		URLFormatter urlFormat = new URLFormatter();
		String url = "http://www.truckstop-portal.example/index.html/?option=com_driversapp&task=RoutePlanning&format=json&poicode="
				+ poi_code
				+ "&source="
				+ urlFormat.getFormatedURL(source_place)
				+ "&destination=" + urlFormat.getFormatedURL(destination_place);
		// Without a connection the list is never requested. The dialog's OK button then leaves the
		// activity through showMsg.
		if (ic.isonline(PoiRoutePlanningList.this)) {
			loadPoiPlaceList(url);

		} else {
			showMsg("keine Internetverbindung.");
		}
		mapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listBtn.setSelected(false);
				mapBtn.setSelected(true);
				llListView.setVisibility(View.GONE);
				llMapView.setVisibility(View.VISIBLE);
				// The map is built lazily on the first tap; see isMapLoaded for retries.
				if (!isMapLoaded)
					loadMap();

			}
		});
		listBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listBtn.setSelected(true);
				mapBtn.setSelected(false);
				llListView.setVisibility(View.VISIBLE);
				llMapView.setVisibility(View.GONE);

			}
		});

		// Both geocoding tasks start now, alongside the list request, so their results and the
		// list can arrive in any order.
		getRoutePlaces();
		// Selects the list tab at start, reusing the tab listener to set selection and visibility.
		listBtn.callOnClick();
		// Draws the route once drawRoute() has fetched the directions document
		routeMapHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				directionPoint = md.getDirection(doc);

				PolylineOptions rectLine = new PolylineOptions().width(5)
						.color(getResources().getColor(R.color.holo_blue_dark));

				for (int i = 0; i < directionPoint.size(); i++) {
					rectLine.add(directionPoint.get(i));
				}

				List<LatLng> points = rectLine.getPoints();

				// The bounds cover the source, every route point and the destination, with 80
				// pixels of padding. An end point still at 0 is left out.
				LatLngBounds.Builder bc = new LatLngBounds.Builder();
				if (source_lat != 0)
					bc.include(new LatLng(source_lat, source_lng));

				for (LatLng item : points) {
					bc.include(item);
				}

				if (destination_lat != 0)
					bc.include(new LatLng(destination_lat, destination_lng));

				myMap.addPolyline(rectLine);
				myMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						bc.build(), 80));

			}
		};

	}

	/**
	 * Fetches this screen's banner on an AsyncTask when online. The JSON's link, id and logo
	 * fields fill the banner fields, and the image is set only if all three were read.
	 */
	private void loadBannerContents() {
		if (ic.isonline(PoiRoutePlanningList.this)) {

			new AsyncTask<String, Void, String>() {
				protected String doInBackground(String... urls) {
					String s = "";
					String bannerInfo;
					try {
						Log.i("jfsd", getResources().getString(R.string.devicetype));
						bannerInfo = rennovia.getBannerInfo(getResources()
								.getString(R.string.Url), getResources()
								.getString(R.string.UnterwegsRouteberechnenid),getResources().getString(R.string.devicetype));
						JSONObject json_banner = new JSONObject(bannerInfo);
						bannerlink = json_banner.getString("link");
						Log.i("link", bannerlink);
						bannerId = json_banner.getString("id");
						bannerlogo = json_banner.getString("logo").toString();
						Log.i("logo", bannerlogo);
						// "success" only signals that all three fields were read. A JSONException
						// returns null instead, and onPostExecute then leaves the banner empty.
						s = "success";
					} catch (JSONException e) {
						e.printStackTrace();
						s = null;
					}

					return s;
				}

				protected void onPostExecute(String s) {
					super.onPostExecute(s);
					if (s != null) {

						bannerView.setImage(bannerlogo);

					}

				}

			}.execute();
		}

	}

	/**
	 * Loads the place list behind a progress dialog. Parsing happens in the background into
	 * loaded, and the shared list is touched only in onPostExecute.
	 */
	private void loadPoiPlaceList(final String url) {
		new AsyncTask<String, Void, String>() {
			private String response = null;
			// filled off the main thread, handed to poiPlaces (the adapter's list) in onPostExecute
			private List<PoiPlaceList> loaded = new ArrayList<PoiPlaceList>();

			@Override
			protected void onPreExecute() {

				pd = ProgressDialog.show(PoiRoutePlanningList.this, "",
						"Daten werden geladen!");
			}

			@Override
			protected String doInBackground(String... params) {

				try {
					// Any failure from here on, including a parse error, is caught below and makes
					// the task return null.
					response = rennovia.getReuest(url);

					Log.d(TAG, response);

					JSONObject mainJsonObject = new JSONObject(response);

					JSONArray poilistArray = mainJsonObject
							.getJSONArray("routeplanning");

					// getString throws if any key is missing, which ends the loop; places added
					// before that are still listed and the task returns null.
					for (int i = 0; i < poilistArray.length(); i++) {

						PoiPlaceList poiPlaceList = new PoiPlaceList();
						JSONObject poiJsonObject = poilistArray
								.getJSONObject(i);

						poiPlaceList.setLatitude(poiJsonObject
								.getString("latitude"));
						poiPlaceList.setLongitude(poiJsonObject
								.getString("longitude"));
						poiPlaceList.setPlace_id(poiJsonObject
								.getString("place_id"));
						poiPlaceList.setHighway(poiJsonObject
								.getString("highway_no"));

						poiPlaceList.setTitle(poiJsonObject.getString("title"));
						poiPlaceList.setAddress(poiJsonObject
								.getString("address"));
						poiPlaceList.setSearch_field1(poiJsonObject
								.getString("search_field1"));

						poiPlaceList.setSearch_field2(poiJsonObject
								.getString("search_field2"));
						poiPlaceList.setIcon_url(poiJsonObject
								.getString("icon_url"));

						loaded.add(poiPlaceList);

					}

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				return response;
			}

			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				poiPlaces.addAll(loaded);
				if (poiPlaces != null && poiPlaces.size() > 0) {

					// Distances are measured from the source place. If it is not geocoded yet,
					// every distance is -1, the stable sort keeps server order, and
					// GetSourceLocation re-sorts later.
					for (int i = 0; i < poiPlaces.size(); i++) {
						poiPlaces.get(i).setDistance(getDistance(poiPlaces.get(i)));
					}

					// Sorts nearest first. getDistance's -1 for unknown positions sorts before
					// every real distance.
					Collections.sort(poiPlaces, new Comparator<PoiPlaceList>() {
						public int compare(PoiPlaceList s1, PoiPlaceList s2) {

							return Double.compare(s1.getDistance(),
									s2.getDistance());
						}
					});
					mAdapter.setData(poiPlaces);
					isListDisplayed = true;

				} else {
					// This also ends the activity, because showMsg's OK button goes back.
					showMsg(getString(R.string.no_place_found));

				}
				// Dismisses the dialog shown in onPreExecute.
				if (pd.isShowing() && pd != null)
					pd.dismiss();

			}

		}.execute();

	}

	/**
	 * Shows a modal message whose only button leaves the activity through onBackPressed, so every
	 * caller ends the screen.
	 */
	void showMsg(String s) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setMessage(s);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				onBackPressed();
			}
		});
		alertbox.show();
	}

	/**
	 * Gets the map from the fragment and draws the route only when both end points are geocoded.
	 * If route points are cached, it draws pins and the polyline and moves the camera once the map
	 * is loaded. Otherwise it starts drawRoute and draws the pins with a camera move to the first
	 * place. End pins are added in both cases.
	 */
	void loadMap() {

		myMap = mapFragment.getMap();

		if (myMap == null)
			Toast.makeText(mContext, R.string.map_not_available,
					Toast.LENGTH_SHORT).show();
		else {
			if (isSourceLocationFound && isDestinationLocationFound) {

				// Reuse an already fetched route, otherwise fetch it
				if (directionPoint != null && directionPoint.size() > 0) {
					PolylineOptions rectLine = new PolylineOptions().width(5)
							.color(getResources().getColor(R.color.holo_blue_dark));

					for (int i = 0; i < directionPoint.size(); i++) {
						rectLine.add(directionPoint.get(i));
					}

					List<LatLng> points = rectLine.getPoints();

					LatLngBounds.Builder bc = new LatLngBounds.Builder();

					for (LatLng item : points) {
						bc.include(item);
					}

					final LatLngBounds lb = bc.build();
					drawPins(false);
					myMap.addPolyline(rectLine);
					// newLatLngBounds with padding needs the map's size, so the camera move waits
					// until the map has been laid out.
					myMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

						@Override
						public void onMapLoaded() {
							myMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(lb, 80));

						}
					});

				} else {
					// The route arrives later through routeMapHandler, which then moves the camera
					// to the route bounds and replaces the first-place view set by drawPins(true).
					drawRoute();
					drawPins(true);

				}

			} else {
				Toast.makeText(mContext, R.string.route_not_found,
						Toast.LENGTH_SHORT).show();

			}

			if (isSourceLocationFound && isDestinationLocationFound) {
				// Both ends use the same green pin with no title. After this block, marker holds
				// the destination pin.
				marker = myMap.addMarker(new MarkerOptions()
						.title("")
						.snippet("")
						.position(new LatLng(source_lat, source_lng))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.green_pin_new)));
				marker = myMap

				.addMarker(new MarkerOptions()
						.position(
								new LatLng(destination_lat, destination_lng))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.green_pin_new)));
			}

		}
	}

	Marker marker;

	/**
	 * Adds one marker per listed place, using its scaled category icon or the default pin. It
	 * records marker ids for info-window taps, optionally centres the camera on the first place,
	 * and marks the map as loaded.
	 */
	public void drawPins(boolean isAnim) {
		double lati = 0.0, longi = 0.0;

		// The count comes from the adapter but rows are read from poiPlaces, so both must have the
		// same size.
		int size = mAdapter.getCount();
		Bitmap b = null;
		double placeLat = 0, placeLng = 0;

		// Cleared first so ids from an earlier call cannot point at stale places.
		markerId.clear();

		for (int i = 0; i < size; i++) {
			b = null;
			if (mAdapter != null)
				b = scaleBitmapAndKeepRation(POICategoryIcons
						.getBitmap(poiPlaces.get(i).getIcon_url()),
						110, 110);

			// Parsing expects each place to have numeric coordinates. The first place's
			// coordinates become the camera target.
			placeLat = Double.parseDouble(poiPlaces.get(i).getLatitude());
			placeLng = Double.parseDouble(poiPlaces.get(i).getLongitude());
			if (i == 0) {
				lati = placeLat;
				longi = placeLng;
			}

			marker = myMap
					.addMarker(new MarkerOptions()
							.title(poiPlaces.get(i).getTitle())
							.snippet(poiPlaces.get(i).getAddress())
							.position(new LatLng(placeLat, placeLng))
							.icon(b == null ? BitmapDescriptorFactory
									.fromResource(R.drawable.green_pin_new)
									: BitmapDescriptorFactory.fromBitmap(b)));
			markerId.put(marker.getId(), poiPlaces.get(i));

		}

		myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				if (marker != null && marker.getId() != null) {

					PoiPlaceList data = markerId.get(marker.getId());
					if (data != null) {
						Intent intent = new Intent(PoiRoutePlanningList.this,
								PoiPlaceDetailActivity.class);
						intent.putExtra("poi_code", data.getPlace_id());
						intent.putExtra("poi_placeid", data.getPlace_id());
						intent.putExtra("poi_lat", data.getLatitude());
						intent.putExtra("poi_lng", data.getLongitude());
						intent.putExtra("icon_url", data.getIcon_url());
						intent.putExtra("icon_large_url", data.getIcon_url());
						intent.putExtra("place_name", data.getTitle());
						intent.putExtra("poi_code", data.getPlace_id());
						startActivity(intent);
					}
				}

			}
		});

		// With a maximum zoom of 21, the zoom becomes 9. A first place at latitude exactly 0 skips
		// the move.
		if (lati != 0 && isAnim) {

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lati, longi))
					.zoom(myMap.getMaxZoomLevel() - 12).build();
			myMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
		isMapLoaded = true;

	}

	/**
	 * Fetches driving directions between the two geocoded ends on a plain thread and stores the
	 * document in doc before signalling routeMapHandler. All map work stays on the main thread.
	 */
	public void drawRoute() {
		md = new MapDirection();
		Thread t = new Thread(new Runnable() {
			public void run() {

				// doc is written before sendMessage, so the handler reads this call's document.
				doc = md.getDocument(
						new LatLng(source_lat, source_lng),
						new LatLng(destination_lat, destination_lng),
						"driving");

				Message msg = routeMapHandler.obtainMessage();
				msg.arg1 = 1;
				routeMapHandler.sendMessage(msg);
			}
		});
		t.start();

	}

	/**
	 * Starts geocoding for whichever end is not found yet. On Honeycomb and later, both tasks use
	 * the thread pool so they run at once instead of queueing behind the list request on the
	 * serial default executor.
	 */
	public void getRoutePlaces() {

		if (!isSourceLocationFound) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetSourceLocation(mContext).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				new GetSourceLocation(mContext).execute();
		}

		if (!isDestinationLocationFound) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetDestinationLocation(mContext)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				new GetDestinationLocation(mContext).execute();

		}
	}

	/**
	 * Scales a bitmap uniformly to fit inside the requested box, keeping its aspect ratio. Height
	 * is the second argument and width the third.
	 */
	public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp,
			int reqHeightInPixels, int reqWidthInPixels) {

		// no icon yet: drawPins falls back to the green pin
		if (TargetBmp == null) {
			return null;
		}
		Matrix m = new Matrix();
		// CENTER keeps one scale for both axes. For example, 220 by 110 fitted into 110 by 110
		// uses scale 0.5 and gives 110 by 55.
		m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(),
				TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels,
				reqHeightInPixels), Matrix.ScaleToFit.CENTER);

		Bitmap scaledBitmap = Bitmap.createBitmap(TargetBmp, 0, 0,
				TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);

		return scaledBitmap;

	}

	// Fallback for the source place when the Geocoder finds nothing
	private class GetMapSourceLocation extends AsyncTask<Void, Void, Void> {
		/**
		 * Built once per task, from source_place as it stands when the task is constructed.
		 */
		String uri = "http://maps.google.com/maps/api/geocode/json?address="
				+ new URLFormatter().getFormatedURL(source_place) + "&sensor=false";

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpGet httpGet = new HttpGet(uri);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();

			try {
				response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				// Reads the body one byte at a time, turning each byte into one char.
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On a network error the builder stays empty, so the JSON parse below throws and the
			// place counts as not found.
			client.getConnectionManager().shutdown();

			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject = new JSONObject(stringBuilder.toString());

				// An empty results array makes getJSONObject(0) throw, which gives the same
				// not-found state.
				double lng = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");

				double lat = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");

				if ((Double.isNaN(lat) || Double.isNaN(lng))) {
					source_lat = 0;
					source_lng = 0;
					isSourceLocationFound = false;

				} else {
					source_lat = lat;
					source_lng = lng;
					isSourceLocationFound = true;
				}
			} catch (JSONException e) {

				source_lat = 0;
				source_lng = 0;
				isSourceLocationFound = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Mirrors GetSourceLocation's success path: distances are recomputed from the new
			// source, the list is re-sorted, and the adapter is given the new position.
			if (isSourceLocationFound) {

				if (poiPlaces != null && poiPlaces.size() > 0) {

					for (int i = 0; i < poiPlaces.size(); i++) {
						poiPlaces.get(i).setDistance(getDistance(poiPlaces.get(i)));
					}

					Collections.sort(poiPlaces, new Comparator<PoiPlaceList>() {
						public int compare(PoiPlaceList s1, PoiPlaceList s2) {

							return Double.compare(s1.getDistance(),
									s2.getDistance());
						}
					});
					mAdapter.setData(poiPlaces);
					isListDisplayed = true;

				}

				mAdapter.setLocation(source_lat, source_lng);
				isSourceLocationFound = true;
			}
		}
	}

	/**
	 * Geocodes source_place with the device Geocoder and takes the first match. On failure it
	 * hands over to GetMapSourceLocation.
	 */
	private class GetSourceLocation extends AsyncTask<Void, Void, Boolean> {

		Context mContext;

		public GetSourceLocation(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = null;
			try {
				// IllegalArgumentException covers a null place name, which Geocoder rejects.
				addresses = geocoder.getFromLocationName(source_place, 1);
			} catch (IOException ioException) {
				Log.e("LocationSampleActivity",
						"IO Exception in getFromLocation()");
				ioException.printStackTrace();

				return false;
			} catch (IllegalArgumentException illegalArgumentException) {

				illegalArgumentException.printStackTrace();

				return false;
			}

			if (addresses == null || addresses.size() <= 0) {
				return false;
			} else {
				// Coordinates are written from the worker thread. The found flag is set only
				// later, in onPostExecute.
				source_lat = addresses.get(0).getLatitude();
				source_lng = addresses.get(0).getLongitude();

				return true;

			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean address) {
			if (address) {
				if (poiPlaces != null && poiPlaces.size() > 0) {

					for (int i = 0; i < poiPlaces.size(); i++) {
						poiPlaces.get(i).setDistance(getDistance(poiPlaces.get(i)));
					}

					Collections.sort(poiPlaces, new Comparator<PoiPlaceList>() {
						public int compare(PoiPlaceList s1, PoiPlaceList s2) {

							return Double.compare(s1.getDistance(),
									s2.getDistance());
						}
					});
					mAdapter.setData(poiPlaces);
					isListDisplayed = true;

				}
				mAdapter.setLocation(source_lat, source_lng);
				isSourceLocationFound = true;

			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new GetMapSourceLocation()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else
					new GetMapSourceLocation().execute();

				isSourceLocationFound = false;

			}
		}

	}

	/**
	 * Works like GetSourceLocation, but for destination_place. On success only the found flag is
	 * set, since distances are measured from the source.
	 */
	private class GetDestinationLocation extends
			AsyncTask<Void, Void, Boolean> {

		Context mContext;

		public GetDestinationLocation(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = null;

			try {
				addresses = geocoder.getFromLocationName(destination_place, 1);
			} catch (IOException ioException) {
				Log.e("LocationSampleActivity",
						"IO Exception in getFromLocation()");
				ioException.printStackTrace();

				return false;
			} catch (IllegalArgumentException illegalArgumentException) {

				illegalArgumentException.printStackTrace();

				return false;
			}

			if (addresses == null || addresses.size() <= 0) {
				return false;
			} else {
				destination_lat = addresses.get(0).getLatitude();
				destination_lng = addresses.get(0).getLongitude();

				return true;

			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean address) {

			if (address) {

				isDestinationLocationFound = true;

			} else {
				// The web fallback sets the flag itself from its worker thread and does not
				// override onPostExecute. The map therefore picks up its result on the next map
				// tap.
				isDestinationLocationFound = false;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new GetMapDestLocation().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else
					new GetMapDestLocation().execute();

			}
		}

	}

	// Fallback for the destination place when the Geocoder finds nothing
	private class GetMapDestLocation extends AsyncTask<Void, Void, Void> {
		/**
		 * Uses the same request and parsing as GetMapSourceLocation, but writes the destination
		 * fields.
		 */
		String uri = "http://maps.google.com/maps/api/geocode/json?address="
				+ new URLFormatter().getFormatedURL(destination_place) + "&sensor=false";

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpGet httpGet = new HttpGet(uri);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();

			try {
				response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();

			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject = new JSONObject(stringBuilder.toString());

				double lng = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");

				double lat = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");

				if ((Double.isNaN(lat) || Double.isNaN(lng))) {
					destination_lat = 0;
					destination_lng = 0;
					isDestinationLocationFound = false;

				} else {
					destination_lat = lat;
					destination_lng = lng;
					isDestinationLocationFound = true;

				}
			} catch (JSONException e) {

				destination_lat = 0;
				destination_lng = 0;
				isDestinationLocationFound = false;

			}

			return null;
		}

	}

	/**
	 * Returns the distance in kilometres from the geocoded source to the place. It returns -1 when
	 * either position is unknown or the place's coordinates fail to parse. For example, points
	 * 2,500 m apart give 2500 / 1000 = 2.5.
	 */
	private Double getDistance(PoiPlaceList currentPlace) {
		double distance = -1;
		if (currentPlace.getLatitude() != null
				&& currentPlace.getLongitude() != null
				&& !currentPlace.getLatitude().equals("")
				&& !currentPlace.getLongitude().equals("")) {

			// A source still at 0 means it is not geocoded, so -1 is returned and the place sorts
			// to the front.
			if (source_lat != 0 && source_lng != 0) {
				try {
					Location current_location = new Location(
							"Current location");
					current_location.setLatitude(source_lat);
					current_location.setLongitude(source_lng);
					
					Location near_locations = new Location(
							currentPlace.getTitle());
					near_locations.setLatitude(Double.valueOf(currentPlace
							.getLatitude()));
					near_locations.setLongitude(Double.valueOf(currentPlace
							.getLongitude()));
					
					// distance in kilometres
					distance = current_location
							.distanceTo(near_locations) / 1000.0F;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return distance;
	}
}
