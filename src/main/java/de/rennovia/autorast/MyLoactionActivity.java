/*
 * Centres a map on the device's first location fix and keeps that fix until Done is pressed, with
 * a banner loaded beneath. onCreate wires the Done button, gets the map, registers
 * MyLocationListener for the gps and network providers, then starts the banner fetch. The first
 * fix sets select_latitude, select_longitude and latlong, drops a red pin, zooms in and
 * unregisters the listener. The listener, the Done handler, the background task and the banner
 * click handler share state through this activity's fields.
 */
package de.rennovia.autorast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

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
 * Shows a map and marks the first location fix. Done stores that fix in the "Rennovia" preferences
 * and closes the screen.
 */
public class MyLoactionActivity extends FragmentActivity {
	
	GoogleMap map;
	Rennovia rennovia=new Rennovia();
	String select_latitude;
	String select_longitude;	
	
	LatLng latlong;
	
	LocationManager locManager;
	LocationListener locListener = new MyLocationListener();
	boolean gps_enabled = false;
	boolean network_enabled = false;
	
	
	private String bannerId;
	FetchableImageView info_banner;
	String bannerlink;
	String bannerlogo;
	int width;
	int height;
	Bitmap bitmap;
	Geocoder geocoder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview );
		
		final SharedPreferences prefs = getSharedPreferences("Rennovia",MODE_PRIVATE);
		final Button btn_done=(Button )findViewById(R.id.btn_done);
		btn_done.setVisibility(View.VISIBLE);
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// These are two separate edits, each committed synchronously. If Done is pressed
				// before any fix arrives, both values are still null here.
				prefs.edit().putString("selectLatitude", select_latitude).commit();
				prefs.edit().putString("selectLongitude",select_longitude ).commit();
				
				finish();
				
			}
		});
        
        
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        
         locManager=(LocationManager )getSystemService(LOCATION_SERVICE);
         
         // This setting is a comma-separated list of allowed providers. The registrations below
         // need it to list "gps" or "network".
         String provider=Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	   
	         try{
	        	 	// If isProviderEnabled fails, the error is swallowed and the flag stays false,
	        	 	// so that provider is not registered.
	        	 	gps_enabled=locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	         }catch (Exception e) {
		}
	         
	         try{
	        	 	network_enabled=locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	         }catch (Exception e) {
		}
	         
	         
	         // The block runs when the setting mentions either provider, and inside it each
	         // provider is registered only if its own flag is true. Both providers may feed the
	         // same listener, and the first fix from either one is used. A minimum time and
	         // distance of 0 ask for every update.
	         if(provider.contains("gps") || provider.contains("network"))
	         {
	        	 if(gps_enabled){
	        		locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0,0, locListener);
	        	 }
	        	 if(network_enabled){
	        		 locManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER ,0,0, locListener);
	        	 }
	         }
	   
         
       
        info_banner = (FetchableImageView)findViewById(R.id.img_infoBanner);
		 
		  
		  DisplayMetrics displaymetrics = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	       width = displaymetrics.widthPixels;
		   height = displaymetrics.heightPixels;
		  
		   loadBannerContents();
		   
		   try{
		   info_banner.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					InternetConnection ic=new InternetConnection();
					// Covers a tap that comes before the fetch has stored a link, as well as an
					// empty link or no connection.
					if(ic.isonline(MyLoactionActivity.this) && bannerlink!= null && !bannerlink.equals("")){
						
						Intent i=new Intent(MyLoactionActivity.this, BannerDetail.class);
						
						Bundle b=new Bundle();
						b.putString("id", bannerId);
						b.putString("link", bannerlink);
						i.putExtras(b);
						startActivity(i);
					}
					
				}
			});
		   }catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// no fix came before the screen closed: stop asking for one
		locManager.removeUpdates(locListener);
	}
	
    

	private void loadBannerContents() {
		  AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

		      
				@Override
		        protected String doInBackground(String... params) {
					
		        	String result = null;
		      
		      
					String bannerinfo ="";
		      
		            try {
		            	  // This is the same fetch as on other screens, but it asks for the
		            	  // mappageid banner. result stays null if the JSON is invalid or lacks
		            	  // "link", "id" or "logo".
		            	  bannerinfo = rennovia.getBannerInfo(getResources().getString(R.string.Url), getResources().getString(R.string.mappageid), getResources().getString(R.string.devicetype));
		                 	
						JSONObject json_banner=new JSONObject(bannerinfo);
						bannerlink=json_banner.getString("link");
						Log.i("link", bannerlink);
						bannerId=json_banner.getString("id");
						
						bannerlogo=json_banner.getString("logo").toString();
						Log.i("logo", bannerlogo);
						result="success";
						
						
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
		            
		            return result;
		        }

		      

		        @Override
		        protected void onPostExecute(String result) {
		            super.onPostExecute(result);

		          if(result!=null){
		        	  	// This is only reached when parsing succeeded, so bannerlogo is set.
		        	  	info_banner.setImage(bannerlogo);
		        	  
		            }
		          }

		    };
		   
		    asyncTask.execute();	
		}
		
	
	public class MyLocationListener implements LocationListener
	  {
		

	    @Override
	    public void onLocationChanged(Location loc)
	    {
	    	
	      double lat = loc.getLatitude();
	      double lng = loc.getLongitude();
	      
	      // Unregistering from both providers at the first fix ties the marker and the stored
	      // coordinates to that one fix.
	      locManager.removeUpdates(locListener);
	      
	      	// Coordinates are kept as Double.toString text, so 52.52 becomes "52.52". These
	      	// strings are what Done writes to the preferences.
	      	select_latitude = Double.toString(lat);
	      	select_longitude = Double.toString(lng);
	      	
	      	
	  	   	latlong= new LatLng(lat, lng);
	  	   	
	  	   	
	  	   	map.addMarker(new MarkerOptions()
	           .position(latlong)
	           .icon(BitmapDescriptorFactory.fromResource(R.drawable.poinpin_red)));
	       
	  	   	// The camera jumps straight to the fix at zoom level 17, without animation.
	  	   	map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 17));
	   
	      
	    
	    }

	    /**
	     * Provider changes are ignored, so nothing registers again if a provider is switched on
	     * after onCreate.
	     */
	    @Override
	    public void onProviderDisabled(String provider)
	    {
	    
	    }


	    @Override
	    public void onProviderEnabled(String provider)
	    {
	     
	    }


		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}


		
	  }
	
}
