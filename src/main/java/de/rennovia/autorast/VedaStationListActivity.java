/*
 * Lists stations of type "veda", either along a route between two places or around a position, and
 * fills the local Database from the URL in R.string.Url on a first run, then reads from that
 * Database afterwards. onCreate turns the intent extras into request parameters and picks one
 * path: a location fix through MyLocationListener, geocoding of source and destination, or a
 * direct load. Route searches go through DirectionsAPI, whose callback hands the route points to
 * loadrouteContents, which keeps only stations near that route; other searches use
 * loadAllStationContents. Both loaders fill the same parallel arrays off the main thread and bind
 * them to a LazyAdapter on it, and the list click handler and the map button read those arrays by
 * position. The "firsttime" preference decides whether the server step runs, and coordinates pass
 * between steps through the shared preferences.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jsambells.directions.ParserAbstract;
import jsambells.directions.RouteAbstract;
import jsambells.directions.google.DirectionsAPI;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VedaStationListActivity extends Activity implements ParserAbstract.IDirectionsListener {
	/**
	 * view selects the search mode: "routejson" means a route search, anything else a search
	 * around a position; source equal to "Mein Standort" means the route starts at the device
	 * location.
	 */
	String view, source, destination, current_latitude, current_longitude;
	/**
	 * Parallel arrays in which index i describes one station row; both loaders replace them all
	 * together, and they stay null until a loader reaches its allocation step.
	 */
	String[] id, title, highway, exit, latitude, longitude, veda, company,
			display_desc;
	ListView list;
	LazyAdapter adapter;
	Rennovia rennovia = new Rennovia();
	Database db;
	ProgressDialog mProgressDialog;
	ArrayList<NameValuePair> nameValuePairs;
	LocationManager locManager;

	LocationListener locListener = new MyLocationListener();
	boolean gps_enabled = false;
	boolean network_enabled = false;
	/**
	 * True until one loader finishes its server step; while true the loaders fetch and store data,
	 * otherwise they only read the Database.
	 */
	boolean firsttime;
	SharedPreferences prefs;
	DirectionsAPI directionsapi = new DirectionsAPI();
	LatLng startPoint, endPoint;
	/**
	 * These stay 0.0 when no geocoding result arrives, and that value is what then gets stored and
	 * sent as a waypoint.
	 */
	Double source_latitude = 0.0, source_longitude = 0.0,
			destination_latitude = 0.0, destination_longitude = 0.0;
	InternetConnection ic = new InternetConnection();
	Button btn_map;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.stationlistview);
		db = new Database(this);
		Bundle b = getIntent().getExtras();
		view = b.getString("view");
		String highway = b.getString("highway");
		String service = b.getString("service");
		String select_latitude = b.getString("select_latitude");
		String select_longitude = b.getString("select_longitude");
		String radius = b.getString("radius");
		source = b.getString("source");
		destination = b.getString("destination");

		// The button belongs to the hosting parent activity's layout, so it is looked up there; it
		// stays invisible until a load yields at least one station.
		btn_map = (Button) getParent().findViewById(R.id.btn_map);
		btn_map.setVisibility(View.INVISIBLE);
		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map screen gets the whole parallel arrays, so it sees the same stations in
				// the same order as the list.
				if (ic.isonline(VedaStationListActivity.this)) {
					Intent i = new Intent(VedaStationListActivity.this, MapviewActivity.class);
					Bundle b = new Bundle();
					b.putStringArray("id", id);
					b.putStringArray("title", title);
					b.putStringArray("latitude", latitude);
					b.putStringArray("longitude", longitude);
					b.putStringArray("company", company);
					b.putStringArray("veda", veda);
					b.putStringArray("dispaly_decs", display_desc);
					i.putExtras(b);
					startActivity(i);
				} else {
					Toast.makeText(VedaStationListActivity.this,
							"Verbindung zum Server fehlgeschlagen!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		prefs = getSharedPreferences("Rennovia", MODE_PRIVATE);
		firsttime = prefs.getBoolean("firsttime", true);
		// Parameters sent with each server request; the location listener may append "origin"
		// later, after onCreate has built the rest.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("option", "com_rennovia"));
		nameValuePairs.add(new BasicNameValuePair("view", view));
		nameValuePairs.add(new BasicNameValuePair("services", service));
		nameValuePairs.add(new BasicNameValuePair("highway", highway));
		nameValuePairs
				.add(new BasicNameValuePair("latitude", select_latitude));
		nameValuePairs.add(new BasicNameValuePair("longitude", select_longitude));

		// For "Mein Standort" no origin is added here, because the text is not a place name; the
		// location listener adds a locality instead once a fix arrives. Other sources are
		// form-encoded, so "Bad Homburg" is sent as "Bad+Homburg".
		if (!source.equals("Mein Standort")) {
			try {
				nameValuePairs.add(new BasicNameValuePair("origin", URLEncoder
						.encode(source, "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		try {
			nameValuePairs.add(new BasicNameValuePair("destination",
					URLEncoder.encode(destination, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("radius", radius));

		list = (ListView) findViewById(R.id.listView1);
		// Route search; on a first run it waits for a location fix or geocoding before any station
		// load, otherwise it loads straight from the Database.
		if (view.equals("routejson")) {

			if (firsttime) {
				if (source.equals("Mein Standort")) {
					locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// This is the comma-separated list of enabled providers; a location is
					// requested only when it contains "gps" or "network".
					String provider = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					// A failed provider check is ignored and leaves its flag false, so that
					// provider is simply not asked for updates.
					try {
						gps_enabled = locManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER);
					} catch (Exception ex) {
					}
					try {
						network_enabled = locManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					} catch (Exception ex) {
					}

					if (provider.contains("gps") || provider.contains("network")) {
						mProgressDialog = ProgressDialog.show(
								VedaStationListActivity.this, "",
								"Daten werden geladen!");
						// Both providers may register the same listener; the first fix from either
						// one removes every registration of that listener.
						if (gps_enabled) {
							locManager
									.requestLocationUpdates(
											LocationManager.GPS_PROVIDER, 0, 0,
											locListener);
						}
						if (network_enabled) {
							locManager
									.requestLocationUpdates(
											LocationManager.NETWORK_PROVIDER,
											0, 0, locListener);
						}

					} else {
						Toast.makeText(VedaStationListActivity.this,
								"Suche ergab kein Ergebnis,bitte \n "
										+ "Suchkriterirn neu auswählen",
								Toast.LENGTH_LONG).show();
					}
				}

				else {
					// Holds exactly two points, start and end, filled on the main thread in
					// onPostExecute before the directions request.
					final List<LatLng> waypoints = new ArrayList<LatLng>();
					mProgressDialog = ProgressDialog.show(
							VedaStationListActivity.this, "",
							"Daten werden geladen!");

					// The lookups run off the main thread. If no address matches, the
					// coordinates keep their 0.0 initial values.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Geocoder geoCoder = new Geocoder(VedaStationListActivity.this,
									Locale.getDefault());
							try {
								List<Address> addresses = geoCoder.getFromLocationName(
										source, 1);
								if (addresses != null && addresses.size() > 0) {
									source_latitude = addresses.get(0).getLatitude();
									source_longitude = addresses.get(0).getLongitude();
								}
								addresses = geoCoder.getFromLocationName(destination, 1);
								if (addresses != null && addresses.size() > 0) {
									destination_latitude = addresses.get(0)
											.getLatitude();
									destination_longitude = addresses.get(0)
											.getLongitude();
								}
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// The geocoded coordinates are stored so that a later screen or a
							// later non-first run can read them back.
							prefs.edit()
									.putString("currentLatitude",
											Double.toString(source_latitude)).commit();
							prefs.edit()
									.putString("currentLogitude",
											Double.toString(source_longitude)).commit();
							prefs.edit()
									.putString("destinationLatitude",
											Double.toString(destination_latitude))
									.commit();
							prefs.edit()
									.putString("destinationLogitude",
											Double.toString(destination_longitude))
									.commit();
							current_latitude = prefs.getString("currentLatitude", "");
							current_longitude = prefs.getString("currentLogitude", "");
							startPoint = new LatLng(source_latitude, source_longitude);
							endPoint = new LatLng(destination_latitude,
									destination_longitude);
							waypoints.add(startPoint);
							waypoints.add(endPoint);
							// The result comes back through onDirectionsAvailable or
							// onDirectionsNotAvailable on this activity.
							directionsapi.getDirectionsThruWaypoints(waypoints,
									ParserAbstract.Mode.DRIVING, VedaStationListActivity.this);
						}
					}.execute();

				}
			} else {
				// Not a first run: the position saved earlier is reused and stations come from the
				// Database without a new route request.
				current_latitude = prefs.getString("currentLatitude", "");
				current_longitude = prefs.getString("currentLogitude", "");
				loadAllStationContents();
			}
			// On the first-run branches these fields are still unset here, since the callbacks
			// that fill them run on the main thread only after onCreate returns; those callbacks
			// write the preferences again themselves.
			prefs.edit().putString("currentLatitude", current_latitude)
					.commit();
			prefs.edit().putString("currentLogitude", current_longitude)
					.commit();
		}

		else {
			// An empty select_latitude means no position was chosen, so the device location or the
			// saved one is used instead.
			if (select_latitude.length() == 0) {
				if (firsttime) {
					locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					String provider = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					try {
						gps_enabled = locManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER);
					} catch (Exception ex) {
					}
					try {
						network_enabled = locManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					} catch (Exception ex) {
					}

					if (provider.contains("gps") || provider.contains("network")) {
						mProgressDialog = ProgressDialog.show(
								VedaStationListActivity.this, "",
								"Daten werden geladen!");
						if (gps_enabled) {
							locManager
									.requestLocationUpdates(
											LocationManager.GPS_PROVIDER, 0, 0,
											locListener);
						}
						if (network_enabled) {
							locManager
									.requestLocationUpdates(
											LocationManager.NETWORK_PROVIDER,
											0, 0, locListener);
						}

					} else {
						Toast.makeText(
								VedaStationListActivity.this,
								"Bitte aktivieren Sie Ihren Ortungsdienst in Ihren "
										+ "Einstellungen,um sich die Entfernungen zu Ihrem aktuellen Standort anzeigen zu lassen",
								Toast.LENGTH_LONG).show();
						// Without location services the list still loads, only without a current
						// position for the adapter.
						loadAllStationContents();
					}
				} else {
					current_latitude = prefs.getString("currentLatitude", "");
					current_longitude = prefs.getString("currentLogitude", "");
					loadAllStationContents();

				}
			} else {
				// A chosen position replaces the saved one and is read straight back so that the
				// adapter receives it.
				prefs.edit().putString("currentLatitude", select_latitude)
						.commit();
				prefs.edit().putString("currentLogitude", select_longitude)
						.commit();
				current_latitude = prefs.getString("currentLatitude", "");
				current_longitude = prefs.getString("currentLogitude", "");
				loadAllStationContents();
			}
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A display_desc of "0" marks a station with no detail page; arg2 is the row
				// position and indexes the parallel arrays directly.
				if (!display_desc[arg2].equals("0")) {
					if (ic.isonline(VedaStationListActivity.this)) {
						Intent i = new Intent(VedaStationListActivity.this,
								DetailviewActivity.class);
						Bundle b = new Bundle();
						b.putString("id", id[arg2]);
						i.putExtras(b);
						startActivity(i);
					} else {
						Toast.makeText(VedaStationListActivity.this,
								"Verbindung zum Server fehlgeschlagen!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VedaStationListActivity.this,
							"Keine Detailinformationen vorhanden",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads stations without route filtering; the progress dialog it shows is dismissed in
	 * onPostExecute.
	 */
	private void loadAllStationContents() {
		mProgressDialog = ProgressDialog.show(VedaStationListActivity.this, "",
				"Daten werden geladen!");

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (firsttime) {

						// The server URL and parameters go to Database, which stores the stations;
						// the flag is cleared only if this call does not throw.
						db.insertAllstations(getResources().getString(R.string.Url),
								nameValuePairs);
						prefs.edit().putBoolean("firsttime", false).commit();
					}
					// Rows come from the Database in both cases, so a first run and later runs
					// display the same source.
					List<Map<String, String>> stationList = db.getAllstationData("veda","");

					id = new String[stationList.size()];
					title = new String[stationList.size()];
					highway = new String[stationList.size()];
					exit = new String[stationList.size()];
					latitude = new String[stationList.size()];
					longitude = new String[stationList.size()];
					veda = new String[stationList.size()];
					company = new String[stationList.size()];
					display_desc = new String[stationList.size()];

					for (int i = 0; i < stationList.size(); i++) {
						id[i] = stationList.get(i).get("id");
						title[i] = stationList.get(i).get("title");
						highway[i] = stationList.get(i).get("highway");
						exit[i] = stationList.get(i).get("exit");
						latitude[i] = stationList.get(i).get("latitude");
						longitude[i] = stationList.get(i).get("longitude");
						veda[i] = stationList.get(i).get("veda");
						company[i] = stationList.get(i).get("company");
						display_desc[i] = stationList.get(i).get("dispaly_desc");

					}

				} catch (Exception e) {
					// An exception before allocation leaves the arrays null; one during the copy
					// leaves them partly filled with nulls.
					e.printStackTrace();
				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				mProgressDialog.dismiss();

				// An empty or failed load hides the map button and shows the no-result toast.
				if (id != null && id.length != 0) {
					// The adapter gets the current position so that it can work with distances to
					// each station's latitude and longitude.
					adapter = new LazyAdapter(VedaStationListActivity.this,
							title, highway, exit, current_latitude,
							current_longitude, latitude, longitude);
					list.setAdapter(adapter);
					btn_map.setVisibility(View.VISIBLE);
				}

				else {
					btn_map.setVisibility(View.INVISIBLE);
					Toast.makeText(
							VedaStationListActivity.this,
							"Suche ergab kein Ergebnis,bitte \n "
									+ "Suchkriterirn neu auswählen",
							Toast.LENGTH_LONG).show();
				}
			}

		};
		task.execute();
	}

	@Override
	public void onDirectionsAvailable(RouteAbstract routeAbstract, ParserAbstract.Mode mode) {
		// FINE asks for the detailed path, giving many points to compare stations against in
		// loadrouteContents.
		List<LatLng> drawPoints = routeAbstract
				.getGeoPointPath(RouteAbstract.RoutePathSmoothness.FINE);
		// Closes the dialog opened before geocoding or location lookup; loadrouteContents opens
		// its own.
		mProgressDialog.dismiss();
		loadrouteContents(drawPoints);

	}

	@Override
	public void onDirectionsNotAvailable() {
		mProgressDialog.dismiss();
		Toast.makeText(
				VedaStationListActivity.this,
				"Suche ergab kein Ergebnis,bitte \n "
						+ "Suchkriterirn neu auswählen", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Route loader: on a first run it replaces the stored stations with those near drawPoints,
	 * then reads them back like loadAllStationContents.
	 */
	private void loadrouteContents(final List<LatLng> drawPoints) {
		mProgressDialog = ProgressDialog.show(VedaStationListActivity.this, "",
				"Daten werden geladen!");
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				DistanceCalculator distanceCal = new DistanceCalculator();
				try {
					if (firsttime) {
						// Old rows are deleted first so that stations of a previous route do not
						// remain among the results.
						db.deleteAllStations();

						// The response must hold a "stations" array and a "companies" array; a
						// missing key throws and the method returns null.
						JSONObject jsonObject = new JSONObject(rennovia.getAllstationData(getResources().getString(R.string.Url),
								nameValuePairs));
						JSONArray station_jsonarray = jsonObject
								.getJSONArray("stations");
						db.insertAllCompany(jsonObject.getJSONArray("companies"));
						// Coordinates are parsed once up front so the nested loop below does not
						// re-read JSON for every route point.
						double[] lat = new double[station_jsonarray.length()];
						double[] lng = new double[station_jsonarray.length()];

						for (int i = 0; i < station_jsonarray.length(); i++) {
							lat[i] = Double.parseDouble(station_jsonarray
									.getJSONObject(i).getString(
											getResources().getString(
													R.string.station_latitude)));
							lng[i] = Double
									.parseDouble(station_jsonarray
											.getJSONObject(i)
											.getString(
													getResources()
															.getString(
																	R.string.station_longitude)));

						}
						// keep only stations within 1000 of some point on the route
						boolean flag = false;
						// Each station is compared with route points in order and kept at the
						// first one within range; with three points and a match at the second, the
						// third is never checked and the station is inserted once.
						for (int i = 0; i < lat.length; i++) {

							for (int j = 0; j < drawPoints.size(); j++) {

								// The cast truncates, so a distance of 1000.9 becomes 1000 and
								// passes, while 1001.0 does not.
								long diff = (long) distanceCal.CalculationByDistance(
										lat[i], lng[i], drawPoints.get(j));
								if (diff <= 1000) {
									flag = true;
									break;
								}

							}
							if (flag) {
								db.insertRouteAllstations(
										station_jsonarray.getJSONObject(i));
								// Reset so that the next station starts unmatched; without it
								// every later station would be inserted.
								flag = false;
							}

						}

						prefs.edit().putBoolean("firsttime", false).commit();
					}

					List<Map<String, String>> stationList = db.getAllstationData("veda","");

					id = new String[stationList.size()];
					title = new String[stationList.size()];
					highway = new String[stationList.size()];
					exit = new String[stationList.size()];
					latitude = new String[stationList.size()];
					longitude = new String[stationList.size()];
					veda = new String[stationList.size()];
					company = new String[stationList.size()];
					display_desc = new String[stationList.size()];

					for (int i = 0; i < stationList.size(); i++) {
						id[i] = stationList.get(i).get("id");
						title[i] = stationList.get(i).get("title");
						highway[i] = stationList.get(i).get("highway");
						exit[i] = stationList.get(i).get("exit");
						latitude[i] = stationList.get(i).get("latitude");
						longitude[i] = stationList.get(i).get("longitude");
						veda[i] = stationList.get(i).get("veda");
						company[i] = stationList.get(i).get("company");
						display_desc[i] = stationList.get(i).get("dispaly_desc");

					}

					// The Database is closed only on this path; loadAllStationContents leaves it
					// open.
					db.closeDb();
					return "success";
				} catch (Exception e) {
					e.printStackTrace();
					// A null result tells onPostExecute that loading failed, so it shows the
					// no-result toast without touching the arrays.
					return null;
				}

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mProgressDialog.dismiss();
				if (result != null) {
					// A successful load that matched no station still gives empty arrays here,
					// which hides the map button.
					if (id.length != 0) {
						adapter = new LazyAdapter(VedaStationListActivity.this,
								title, highway, exit, current_latitude,
								current_longitude, latitude, longitude);
						list.setAdapter(adapter);
						btn_map.setVisibility(View.VISIBLE);
						// Source and destination are saved only when the route produced stations.
						prefs.edit().putString("source", source).commit();
						prefs.edit().putString("destination", destination)
								.commit();

					}

					else {
						btn_map.setVisibility(View.INVISIBLE);
						Toast.makeText(
								VedaStationListActivity.this,
								"Suche ergab kein Ergebnis,bitte \n "
										+ "Suchkriterirn neu auswählen",
								Toast.LENGTH_SHORT).show();
					}

				}

				else {

					Toast.makeText(
							VedaStationListActivity.this,
							"Suche ergab kein Ergebnis,bitte \n "
									+ "Suchkriterirn neu auswählen",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		task.execute();
	}

	/**
	 * Handles the first location fix only; the fix either starts a route search from the device
	 * position or loads stations around it.
	 */
	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			// Removing updates first stops a second fix, from the other provider, from running
			// this whole path again.
			locManager.removeUpdates(locListener);
			current_latitude = Double.toString(loc.getLatitude());
			current_longitude = Double.toString(loc.getLongitude());
			prefs.edit().putString("currentLatitude", current_latitude)
					.commit();
			prefs.edit().putString("currentLogitude", current_longitude)
					.commit();
			Log.i("latitude", current_latitude);
			// For a route from the device position, the fix becomes the start point and the
			// destination is geocoded.
			if (source.equals("Mein Standort")) {
				source_latitude = loc.getLatitude();
				source_longitude = loc.getLongitude();
				final ArrayList<LatLng> waypoints = new ArrayList<LatLng>();

				// The lookups run off the main thread, the rest once they are done.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						Geocoder geoCoder = new Geocoder(VedaStationListActivity.this,
								Locale.getDefault());
						try {
							List<Address> addresses = geoCoder.getFromLocation(
									source_latitude, source_longitude, 1);
							if (addresses != null && addresses.size() > 0) {
								// The locality replaces the source text, so the origin parameter
								// and the saved source become a town name; with no result, source
								// keeps "Mein Standort".
								source = addresses.get(0).getLocality();
							}
							addresses = geoCoder.getFromLocationName(destination, 1);
							if (addresses != null && addresses.size() > 0) {
								destination_latitude = addresses.get(0).getLatitude();
								destination_longitude = addresses.get(0)
										.getLongitude();
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// This adds the origin that onCreate left out for "Mein Standort", before
						// the station request runs after the directions callback.
						nameValuePairs.add(new BasicNameValuePair("origin", source));
						prefs.edit()
								.putString("currentLatitude",
										Double.toString(source_latitude)).commit();
						prefs.edit()
								.putString("currentLogitude",
										Double.toString(source_longitude)).commit();
						prefs.edit()
								.putString("destinationLatitude",
										Double.toString(destination_latitude)).commit();
						prefs.edit()
								.putString("destinationLogitude",
										Double.toString(destination_longitude)).commit();
						current_latitude = prefs.getString("currentLatitude", "");
						current_longitude = prefs.getString("currentLogitude", "");
						startPoint = new LatLng(source_latitude, source_longitude);
						endPoint = new LatLng(destination_latitude,
								destination_longitude);
						waypoints.add(startPoint);
						waypoints.add(endPoint);
						directionsapi.getDirectionsThruWaypoints(waypoints,
								ParserAbstract.Mode.DRIVING, VedaStationListActivity.this);
					}
				}.execute();

			} else {
				// Closes the dialog opened when updates were requested; loadAllStationContents
				// then opens a new one.
				mProgressDialog.dismiss();
				loadAllStationContents();

			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// no fix came before the screen closed: stop asking for one
		if (locManager != null)
			locManager.removeUpdates(locListener);
	}
}
