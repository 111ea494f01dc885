/*
 * Shows one place on a map, either as a single marker or as a driving route from the last saved
 * location to that place. The intent extras supply the coordinates, icon URL, place name and the
 * route flag. Both onCreate and onResume call initilizeMap, which gets the map once and then calls
 * addMarker or drawRoute; both of those clear the map first. drawRoute fetches directions on a
 * plain thread and adds the polyline on the UI thread, and the routeRuns counter drops results
 * from superseded runs. The banner is loaded from a page id chosen by the same route flag.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class PoiMapActivity extends Activity {

	private String lat;
	private String lng;
	public GoogleMap myMap;
	private boolean isRoute;
	private String icon_url,place_name;
	/**
	 * Boolean extra that picks route mode; when it is absent, the screen shows a single marker.
	 */
	protected static final String INTENT_IS_ROUTE = "is_route_display";
	
	 
    MapDirection md;
    Handler routeMapHandler;
    /**
     * Incremented on the UI thread by each drawRoute call; every background route thread keeps its
     * own number and compares it with this counter before drawing.
     */
    private int routeRuns;
	
    InternetConnection ic = new InternetConnection();
	Rennovia rennovia = new Rennovia();
	private String bannerId;
    private FetchableImageView poi_banner;
    String bannerlink;
    String bannerlogo;
    private SharedPreferences prefs;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_map);
		
		prefs = getSharedPreferences("Rennovia", Context.MODE_PRIVATE);
		lat = getIntent().getStringExtra("poi_lat");
		lng = getIntent().getStringExtra("poi_lng");
		icon_url = getIntent().getStringExtra("icon_url");
		place_name = getIntent().getStringExtra("place_name");
		poi_banner = (FetchableImageView) findViewById(R.id.poimap_bannerLayout);
		isRoute = getIntent().getBooleanExtra(INTENT_IS_ROUTE, false);
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
        	loadBannerContents();
  			
  			poi_banner.setOnClickListener(new View.OnClickListener() {
  				 
  				@Override
  				public void onClick(View v) {
  					
  					if(ic.isonline(PoiMapActivity.this)){
  						
  						if(bannerlink!=null && (!bannerlink.equals(""))){
    						
    						Intent i = new Intent(PoiMapActivity.this,BannerDetail.class);
    						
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
		
	}
	
	private void initilizeMap() {
		
		// The map is looked up from the fragment only once; later calls from onResume reuse it.
		if (myMap == null) {
			myMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.poi_map)).getMap();
		}
		
		if(!isRoute) {
		addMarker();
		} else {
			Log.e("in task", "drawroute");
			drawRoute();
		}
		
	}
	
	private void drawRoute() {
		myMap.clear();
		// When no fix has been saved, both values stay 0.0, and the start marker below is only
		// added when the latitude is nonzero.
		double currentlat=0.0, currentlng=0.0;
		String currentLatitude = prefs.getString("currentLatitude", "");
		String currentLongitude = prefs.getString("currentLogitude", "");
		
		if (null != currentLatitude && !currentLatitude.equals("")) {
			currentlat = Double.parseDouble(currentLatitude);
		}
		if (null != currentLongitude && !currentLongitude.equals("")) {
			currentlng = Double.parseDouble(currentLongitude);
		}
		
		
		if(currentlat!=0.0){
		 	MarkerOptions myMarker = new MarkerOptions()
				.position(new LatLng(currentlat,currentlng))
				.title("")
				.snippet("")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.green_pin_new));
			myMap.addMarker(myMarker);
		}
		
		// lat and lng are string extras "poi_lat" and "poi_lng". A missing or non-numeric value
		// throws here, which the try around initilizeMap in onCreate and onResume catches.
		final double latitude = Double.parseDouble(lat);
		double longitude = Double.parseDouble(lng);

		// The category icon from icon_url is scaled to fit a 150 by 150 box; if no bitmap is
		// returned, the default green pin is used.
		Bitmap bitmap = scaleBitmapAndKeepRation(POICategoryIcons.getBitmap(icon_url),150,150);
		
		MarkerOptions nextmarker = new MarkerOptions()
			.position(new LatLng(latitude,longitude))
			.title(place_name)
			.snippet(place_name)
			.icon(bitmap == null ? BitmapDescriptorFactory.fromResource(R.drawable.green_pin_new) : BitmapDescriptorFactory.fromBitmap(bitmap));
		
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(new LatLng(latitude,longitude))
		.zoom(myMap.getMaxZoomLevel() - 9)
		.build();

		myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		
		myMap.addMarker(nextmarker);
		
		final LatLng strt = new LatLng(currentlat,currentlng);
		final LatLng end = new LatLng(latitude,longitude);
		
		md = new MapDirection();
		// For example, two quick calls take run numbers 1 and 2; if run 1's thread finishes after
		// routeRuns has become 2, its line is dropped.
		final int run = ++routeRuns;
		
		new Thread(new Runnable() {
            public void run() {
            	// The directions request and its parsing run off the UI thread, using the
            	// "driving" mode.
            	Document doc = md.getDocument(strt, end, "driving");
            	ArrayList<LatLng> directionPoint = md.getDirection(doc);
            	
            	Log.e("in task", "size==>"+directionPoint.size());
            	
            	// The polyline options are built on the worker thread, but the map itself is only
            	// touched inside runOnUiThread.
            	final PolylineOptions rectLine = new PolylineOptions().width(5).color(getResources().getColor(R.color.holo_blue_dark));
				for(int i = 0 ; i < directionPoint.size() ; i++) 
				{          
					rectLine.add(directionPoint.get(i));
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// a later drawRoute cleared the map and draws its own line
						if (run == routeRuns)
							myMap.addPolyline(rectLine);
						
					}
				});
				
				
				}
		}).start();	
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first launch draws twice. Each run starts with
		// myMap.clear(), so markers do not pile up, and only the last run's route line is drawn.
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void loadBannerContents() {
		if(ic.isonline(this)){
			// The route page and the map page each have their own banner id resource.
			int id = R.string.UnterwegsPlaceKarteid;
			if(isRoute){
				id = R.string.UnterwegsPlaceRouteid;
			} else {
				id = R.string.UnterwegsPlaceKarteid;
			}
			final int bannerPageId = id;
			new AsyncTask<String, Void, String>() {
				
				@Override
				protected String doInBackground(String... params) {
					String response=null;
					try {

						Log.i("jfsd", getResources().getString(R.string.devicetype));
						response = rennovia.getBannerInfo(getResources().getString(R.string.Url), getResources().getString(bannerPageId),
								getResources().getString(R.string.devicetype));
						
						
						JSONObject json_banner = new JSONObject(response);
						
						bannerlink = json_banner.getString("link");
						Log.i("link",bannerlink);
						bannerId = json_banner.getString("id");
						bannerlogo = json_banner.getString("logo").toString();
						Log.i("logo",bannerlogo);
						
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
					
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
	
	   private void addMarker() {
		   myMap.clear();
		   double latitude = Double.parseDouble(lat);
		   double longitude = Double.parseDouble(lng);

		   // Marker mode takes its icon from PoiPlaceDetailActivity.getImageBitmap rather than
		   // from icon_url; a null bitmap falls back to the default pin.
		   Bitmap bitmap = scaleBitmapAndKeepRation(PoiPlaceDetailActivity.getImageBitmap(),150,150);
			
		   MarkerOptions marker = new MarkerOptions()
			.position(new LatLng(latitude,longitude))
			.title(place_name)
			.snippet(place_name)
			.icon(bitmap == null ? BitmapDescriptorFactory.fromResource(R.drawable.green_pin_new) : BitmapDescriptorFactory.fromBitmap(bitmap));
		
		   CameraPosition cameraPosition = new CameraPosition.Builder()
		   				.target(new LatLng(latitude,longitude))
		   				.zoom(myMap.getMaxZoomLevel() - 9)
		   				.build();
		   
		   myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		   
		   myMap.addMarker(marker);

	    
	}
	   
	   
	   public static Bitmap scaleBitmapAndKeepRation(Bitmap TargetBmp,int reqHeightInPixels,int reqWidthInPixels)
	    {
	        // no bitmap: callers fall back to the default pin
	        if (TargetBmp == null) {
	            return null;
	        }
	        Matrix m = new Matrix();
	        // ScaleToFit.CENTER scales both axes by the same factor so the whole image fits the
	        // box; for example, 300 by 200 into 150 by 150 uses a factor of 0.5 and gives 150 by
	        // 100. The destination rect is width first, while the parameters list height first.
	        m.setRectToRect(new RectF(0, 0, TargetBmp.getWidth(), TargetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
	        Bitmap scaledBitmap = Bitmap.createBitmap(TargetBmp, 0, 0, TargetBmp.getWidth(), TargetBmp.getHeight(), m, true);
	        return scaledBitmap;
	    }
        
}
