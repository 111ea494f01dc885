/*
 * Map picker screen. onCreate centres the map, registers this activity for long presses, and wires
 * up the Done button and the banner tap. Each long press replaces the single marker and stores its
 * coordinates in select_latitude and select_longitude. Done copies those into shared preferences
 * only if a press has happened, then finishes. At the same time, loadBannerContents fetches banner
 * JSON on a background thread and fills the banner fields, and onPostExecute shows the logo when
 * parsing succeeded.
 */
package de.rennovia.autorast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a location by long-pressing the map. Done saves the last picked coordinates
 * to the "Rennovia" preferences and closes the screen. A banner loaded in the background sits above
 * the map.
 */
public class SelectLoactionActivity extends FragmentActivity implements GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener{

	GoogleMap map;
	/**
	 * Written together by onMapLongClick and read only by the Done handler.
	 */
	String select_latitude,select_longitude;
	SharedPreferences prefs;
	LatLng latlong;
	FetchableImageView info_banner ;
	/**
	 * Filled by the background task in loadBannerContents; the banner tap handler and
	 * onPostExecute read them on the UI thread.
	 */
	String bannerlink,bannerlogo;
	private String bannerId;
	int height, width;
	
	Rennovia rennovia = new Rennovia();
	Bitmap bitmap;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectlocationmapview);
		

		// This is the same private preferences file that Done writes to, under the keys
		// selectLatitude and selectLongitude.
		prefs = getSharedPreferences("Rennovia", MODE_PRIVATE);
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		Toast.makeText(SelectLoactionActivity.this,"Bitte halten sie den gewünschten standort kurz gedrückt" , Toast.LENGTH_SHORT).show();
		
		Button btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// These hold the values from the most recent long press, as decimal strings.
				// Before any long press both fields are still null and the saved point stays.
				if (select_latitude != null) {
					// Each edit is committed synchronously before finish runs, so both values are
					// stored by the time the screen closes.
					prefs.edit().putString("selectLatitude", select_latitude).commit();
					prefs.edit().putString("selectLongitude", select_longitude).commit();
				}
				
				finish();
			}
		});
		
		// initial camera position
		latlong = new LatLng(50.793436, 10.513916);
		
		// The view starts at zoom 8 over this fixed point without placing a marker, so Done saves
		// nothing until the user long-presses.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong,8));
		
		// Only long presses choose a location; plain taps are not routed to onMapClick here.
		map.setOnMapLongClickListener(SelectLoactionActivity.this);
		
		
		
		
		
		info_banner = (FetchableImageView) findViewById(R.id.img_infoBanner);
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        
        // Runs asynchronously, so the tap listener below is attached before any banner data has
        // arrived.
        loadBannerContents();

        try
        {
        	/** Opens the banner detail page when a banner link is set **/
        	info_banner.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View view) {
        			// A null or empty link means no fetch has succeeded yet or the banner has no
        			// target, so the tap is ignored.
        			if(bannerlink!=null && !bannerlink.equals("")){
    	    			Intent i = new Intent(SelectLoactionActivity.this,BannerDetail.class);
    	    			
    	    			Bundle b = new Bundle();
    	    			b.putString("link", bannerlink);
    	    			b.putString("id", bannerId);
    	    			
    	    			i.putExtras(b);
    	    			startActivity(i);
    	    		}
        		}
        	});
        	
        }catch(Exception e){
        	e.printStackTrace();
        }
		
	}
	private void loadBannerContents(){
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
	            try {


	            	// The request uses the base Url, the map page id and the device type from
	            	// string resources; the reply must parse as a JSON object.
	            	String data = rennovia.getBannerInfo(getResources().getString(R.string.Url),
	            			getResources().getString( R.string.mappageid)
	            			,getResources().getString(R.string.devicetype));

	            	
	            	JSONObject json_banner = new JSONObject(data);
	            	
	            	// Keys are read in the order link, id, logo. A missing key throws
	            	// JSONException and returns null, but fields assigned before it stay set.
	            	bannerlink = json_banner.getString("link");
	            	Log.i("link",bannerlink);
	            	
	            	bannerId = json_banner.getString("id");
	            	
	            	bannerlogo = json_banner.getString("logo").toString();
	            	Log.i("logo",bannerlogo);
	            	
	            	return "success";
	            	
	            }catch (JSONException e) {
	                e.printStackTrace();
	                return null;
	            }
				
			}
			@Override
			protected void onPostExecute(String resp) {
				 	super.onPostExecute(resp);
				 	
				 	// A null result means parsing failed, so no logo image is requested.
				 	if(resp!=null){
				 		
				 		info_banner.setImage(bannerlogo);
				 	}
			}
		}.execute();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
		
		
		// Clearing first keeps exactly one marker on the map, the latest pick.
		map.clear();

		map.addMarker(new MarkerOptions().position(arg0).icon(BitmapDescriptorFactory.fromResource(R.drawable.poinpin_red)));
		
		// Narrowing to float keeps about seven significant digits. Near latitude 50, adjacent
		// floats are about 0.0000038 degrees apart, so the stored string is only that precise.
		select_latitude = Float.toString((float)arg0.latitude);
		select_longitude = Float.toString((float)arg0.longitude);
	}
}
