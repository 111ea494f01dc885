/*
 * Shows the list of POI categories and a tappable banner, and records one location fix for other
 * screens. onCreate starts location updates and then loads the category JSON, either from the
 * network or from the copy cached under "list_of_poi". The parsed entries go into poiLists, which
 * the adapter and the item click handler both index. After each load they are also copied into the
 * static poiListsArray. MyLocationListener writes the first fix as strings into the shared
 * "Rennovia" prefs and then unregisters itself; PoiMapActivity.drawRoute reads those same keys.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;

import de.rennovia.autorast.adapter.PoiListAdapter;
import de.rennovia.autorast.model.PoiList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIMainActivity extends Activity {
	protected static final String TAG = POIMainActivity.class.getName();
	
    private ListView poiListview;

	private Context mContext;

	private PoiListAdapter poiAdapter;

	private TextView poiRouteBtn;
	
	
	//Banner
	private String bannerId;
	FetchableImageView poi_banner;
	String bannerlink,bannerlogo;
	ProgressDialog pd;

	
	/**
	 * Static copy of the last loaded categories, returned by getPoiList. It is cleared and
	 * refilled after each load, so it outlives this activity instance.
	 */
	public static List<PoiList> poiListsArray = new ArrayList<PoiList>();
	InternetConnection ic = new InternetConnection();
	Rennovia rennovia = new Rennovia();
	int width;
	int height;
	/**
	 * Backing list for the adapter and for mOnItemClickListner's position lookups; both load paths
	 * clear and refill it.
	 */
	List<PoiList> poiLists = new ArrayList<PoiList>();
	boolean gps_enabled=false,network_enabled=false;
	SharedPreferences prefs;
	LocationManager locManager;
	/**
	 * The same listener object is passed to requestLocationUpdates and later to removeUpdates;
	 * removal only matches the instance that was registered.
	 */
	LocationListener locListener = new MyLocationListener();
	
 
	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_poi_main);
        
        mContext = this;
        
        poiListview = (ListView) findViewById(R.id.poi_listview);
        poi_banner = (FetchableImageView) findViewById(R.id.poimain_bannerLayout);
        
        poiRouteBtn = (TextView) findViewById(R.id.poi_route_btn);
        
        // Same "Rennovia" prefs file that PoiMapActivity reads the saved location from.
        prefs = getSharedPreferences("Rennovia", Context.MODE_PRIVATE);
        
        poiRouteBtn.setOnClickListener(mOnclickListner);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
		
        // The adapter starts over the empty list, and setData supplies entries once a load has
        // parsed at least one.
        poiAdapter = new PoiListAdapter(this, poiLists);
        poiListview.setAdapter(poiAdapter);

        // Location requests start here and stop at the first fix or in onDestroy, whichever comes
        // first.
        getCurrentLocation();
        String url = "http://www.service-host.example/index.html/?option=com_driversapp&task=getPOIList&format=json&timestamp=000";
        if (ic.isonline(this)) {
        	loadPoiList(url);
        } else {
			loadPoiListOffline();
		}

        try {
        	loadBannerContents();
  			
  			poi_banner.setOnClickListener(new View.OnClickListener() {
  				 
  				@Override
  				public void onClick(View v) {
  					
  					// Before the banner task has filled bannerlink, it is null and a tap does
  					// nothing; offline taps are ignored too.
  					if(ic.isonline(POIMainActivity.this)){
  						
  						if(bannerlink!=null && (!bannerlink.equals(""))){
    						
    						Intent i = new Intent(POIMainActivity.this,BannerDetail.class);
    						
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
        
        
        
        poiListview.setOnItemClickListener(mOnItemClickListner);
    }

    
	private void getCurrentLocation() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// If isProviderEnabled throws, the exception is swallowed and the flag stays false, so
		// that provider gets no updates.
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

		// This reads the allowed-providers setting string. When neither "gps" nor "network" is
		// listed, only the toast is shown and no updates are requested.
		if (!provider.contains("gps") && !provider.contains("network")) { // if location is disabled
			Toast.makeText(
					this,
					"Bitte aktivieren Sie Ihren Ortungsdienst in Ihren Einstellungen,um sich die Entfernungen zu Ihrem aktuellen Standort anzeigen zu lassen",
					Toast.LENGTH_LONG).show();
		} else {
			
			if (gps_enabled) {

			// A zero minimum time and distance ask for updates as often as the provider delivers
			// them; the listener removes itself after the first one.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, locListener);

			}
			
			if(network_enabled) {
			locManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0,
				locListener);
			
			}
		}
	}

	
	private View.OnClickListener mOnclickListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the route button is registered with this listener; any other id falls through
			// to the default case and does nothing.
			switch (v.getId()) {
			case R.id.poi_route_btn:
				Intent routPlanning = new Intent(POIMainActivity.this, PoiRoutePlanning.class);
				startActivity(routPlanning);
				break;

			default:
				break;
			}
		}
	};

	

	private void loadPoiList(String url) {
		
		// doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the
		// UI thread, so the progress dialog is shown and dismissed there.
		new AsyncTask<String, Void, String>() {
			private String response = null;
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(POIMainActivity.this, "", "Daten werden geladen!");
			}
			
			@Override
			protected String doInBackground(String... params) {
				try {
					response = rennovia.getReuest(url);
					
					Log.d(TAG, response);
					
					// Each entry must carry all five string fields; a missing one throws
					// JSONException, which the catch below turns into a null result.
					poiLists.clear();
					JSONObject jobj = new JSONObject(response);
					JSONArray poilistArray = jobj.getJSONArray("getpoilist");
					for (int i = 0; i < poilistArray.length(); i++) {
						PoiList poiList = new PoiList();
						JSONObject poidata = poilistArray.getJSONObject(i);
						poiList.setId(poidata.getString("id"));
						poiList.setTitle(poidata.getString("title"));
						poiList.setDescription(poidata.getString("description"));
						poiList.setIcon_url_200(poidata.getString("icon_url_200"));
						poiList.setIcon_url(poidata.getString("icon_url"));
						
						poiLists.add(poiList);
					}
					
					// The raw response is cached under "list_of_poi" once it parsed, so
					// loadPoiListOffline later parses exactly this string when there is no
					// connection.
					prefs.edit().putString("list_of_poi", response).commit();
					
				} catch (Exception e) {
					e.printStackTrace();
					// A null result tells onPostExecute that the fetch or parse failed.
					return null;
				}
				return response;
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The static copy is replaced even on failure; when a cache exists, the offline
				// fallback below replaces it again.
				poiListsArray.clear();
				poiListsArray.addAll(poiLists);
				// The adapter is only updated when at least one entry parsed, so an empty response
				// keeps the rows it already had.
				if (null != poiLists && poiLists.size() > 0) {
					poiAdapter.setData(poiLists);
				}
				
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}
				// a failed load lists the cached categories
				if (result == null)
					loadPoiListOffline();
			}
		}.execute();
		
	}
	
	/**
	 * Runs on the calling thread and repeats loadPoiList's parsing on the cached string; the empty
	 * default means nothing was ever cached, which shows the no-connection toast.
	 */
	public void loadPoiListOffline() {
		 	String response = prefs.getString("list_of_poi", "");
		 	
		 	if (null != response && !response.equals("")) {
		 		poiLists.clear();
				JSONObject jobj;
				try {
					jobj = new JSONObject(response);
					
					JSONArray poilistArray = jobj.getJSONArray("getpoilist");
					for (int i = 0; i < poilistArray.length(); i++) {
						PoiList poiList = new PoiList();
						JSONObject poidata = poilistArray.getJSONObject(i);
						poiList.setId(poidata.getString("id"));
						poiList.setTitle(poidata.getString("title"));
						poiList.setDescription(poidata.getString("description"));
						poiList.setIcon_url_200(poidata.getString("icon_url_200"));
						poiList.setIcon_url(poidata.getString("icon_url"));
						
						poiLists.add(poiList);
					}
					
					poiListsArray.clear();
					poiListsArray.addAll(poiLists);
					if (null != poiLists && poiLists.size() > 0) {
						poiAdapter.setData(poiLists);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "keine Internetverbindung.", Toast.LENGTH_SHORT).show();
			}
	}
	
	
	/**
	 * Only runs when online. The worker thread sets bannerlink, bannerId and bannerlogo, and
	 * onPostExecute loads the logo image only when that parse succeeded.
	 */
	private void loadBannerContents() {
		if(ic.isonline(this)){
			
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected String doInBackground(String... params) {
					String response=null;
					try {

						Log.i("jfsd", getResources().getString(R.string.devicetype));
						// The arguments are the base URL, the banner page id for this list screen
						// and the device type, all read from string resources.
						response = rennovia.getBannerInfo(getResources().getString(R.string.Url),
								getResources().getString(R.string.UnterwegsListId),
								getResources().getString(R.string.devicetype));
							 
						
						JSONObject json_banner = new JSONObject(response);
						
						bannerlink = json_banner.getString("link");
						bannerId = json_banner.getString("id");
						Log.i("link",bannerlink);
						bannerlogo = json_banner.getString("logo").toString();
						Log.i("logo",bannerlogo);
						
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
					
					// "success" only works as a non-null flag for onPostExecute; its content is
					// never read.
					return "success";
				}
		
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (null != result) {
						poi_banner.setImage(bannerlogo);
					}
				}
			}.execute();
			
		
		}
	
	}
	
	
	/**
	 * The clicked row position is used directly as an index into poiLists, so the adapter rows
	 * must stay in the same order as that list.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent placeDetail = new Intent(POIMainActivity.this, PoiPlaceListActivity.class);
			placeDetail.putExtra("place_title", poiLists.get(position).getTitle());
			placeDetail.putExtra("place_poi_code", poiLists.get(position).getId());
			placeDetail.putExtra("poi_place_logo", poiLists.get(position).getIcon_url());
			placeDetail.putExtra("poi_large_logo", poiLists.get(position).getIcon_url_200());
			startActivity(placeDetail);
		}
	}; 
	
	
//////***************************************Current Locattion************************************** //////
	public class MyLocationListener implements LocationListener {
		

		@Override
		public void onLocationChanged(Location loc) {
			

			// Coordinates are stored as decimal strings under "currentLatitude" and
			// "currentLogitude", in two separately committed edits, and drawRoute parses them back
			// with Double.parseDouble.
			prefs.edit().putString("currentLatitude", String.valueOf(loc.getLatitude())).commit();
	        prefs.edit().putString("currentLogitude", String.valueOf(loc.getLongitude())).commit();
		
			Log.i("latitude= ","" + String.valueOf(loc.getLatitude()) + " Longitude= " + String.valueOf(loc.getLongitude()));

			
			// Because one listener is registered for both GPS and network, this single call stops
			// updates from both providers after the first fix.
			locManager.removeUpdates(locListener);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// no fix came before the screen closed: stop asking for one
		locManager.removeUpdates(locListener);
	}
	
	/**
	 * Returns the static list itself rather than a copy, so callers see every later clear and
	 * refill.
	 */
	public static List<PoiList> getPoiList() {
		return poiListsArray;

	}

	
}
