/*
 * Shows the detail screen for one point of interest. onCreate reads the place's id, coordinates,
 * name and icon URLs from the launching Intent and fills the header at once. When online, it then
 * fetches the full record over HTTP in an AsyncTask and fills the address, contact and description
 * views on the UI thread. The map and route buttons forward the coordinates to PoiMapActivity, and
 * the route button does so only once a current position is stored in shared preferences. A
 * separate background request loads a banner whose link and id stay in fields for its click
 * handler.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiPlaceDetailActivity extends Activity {
	
	/**
	 * Extra keys read in onCreate; INTENT_POI_LAT and INTENT_POI_LNG are also the keys written
	 * when forwarding to PoiMapActivity, so sender and receiver must share these constants.
	 */
	public static final String INTENT_POI_CODE = "poi_code";
	public static final String INTENT_POI_PLACE_ID = "poi_placeid";
	public static final String INTENT_POI_LAT = "poi_lat";
	public static final String INTENT_POI_LNG = "poi_lng";
	public static final String INTENT_POI_NAME = "poi_name";
	
	public static final String INTENT_PLACE_NAME = "place_name";
	public static final String INTENT_ICON_URL = "icon_url";
	public static final String INTENT_ICON_LARGE_URL = "icon_large_url";
	
	protected static final String TAG = PoiPlaceDetailActivity.class.getName();
	InternetConnection ic = new InternetConnection();
	Rennovia rennovia = new Rennovia();
	private TextView placeName;
	private TextView placePhno;
	private TextView placeAddress;
	private TextView placeZipcode;
	private TextView placeWebsite;
	private TextView placeFAX;
	private TextView placeEmail;
	private TextView placeDescription;
	private TextView placeCity;
	
	private RelativeLayout mapBtn;
	private RelativeLayout routeBtn;
	
	private String id;
	private String place_id;
	private String lat;
	private String lng;
	
	private String place_name;
	/**
	 * Static so getImageBitmap can reach them without an instance; each onCreate overwrites them,
	 * and a successful detail fetch replaces icon_large_url with the server's image_url.
	 */
	private static String icon_url;
	private static String icon_large_url;
	
	private String poi_name;

	private FetchableImageView imageview;	
	private FetchableImageView imageviewFake;
	
	private SharedPreferences prefs;
	private String loading;
	 /**
	  * Created in the detail task's onPreExecute and dismissed in its onPostExecute.
	  */
	 ProgressDialog pd;
	 
	 private FetchableImageView bannerView ;
		/**
		 * Written from the banner JSON on the background thread; they stay null until that request
		 * succeeds, so the banner click does nothing before then.
		 */
		String bannerlink, bannerlogo, bannerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_place_detail);
		
		// The route button reads the stored current position from this preferences file.
		prefs = getSharedPreferences("Rennovia", MODE_PRIVATE);
		
		routeBtn = (RelativeLayout)findViewById(R.id.poidetail_routebtn_layout);
		mapBtn = (RelativeLayout)findViewById(R.id.poidetail_mapbtn_layout);
		
		placeName = (TextView)findViewById(R.id.poi_placedetail_placename);
		placePhno = (TextView)findViewById(R.id.poidetail_phoneno);
		placeAddress = (TextView)findViewById(R.id.poi_placedetail_street);
		placeZipcode = (TextView)findViewById(R.id.poidetail_zipcode);
		placeWebsite = (TextView)findViewById(R.id.poidetail_website);
		bannerView = (FetchableImageView)findViewById(R.id.poiplacedetail_bannerLayout);
		placeFAX = (TextView)findViewById(R.id.poidetail_fax);
		
		loading = getResources().getString(R.string.loading_msg); 
		placeEmail = (TextView)findViewById(R.id.poidetail_email);
		placeCity = (TextView)findViewById(R.id.poidetail_state);
		placeDescription = (TextView)findViewById(R.id.poidetail_firm);

		imageview = (FetchableImageView)findViewById(R.id.poi_placedetail_icon);
		imageviewFake = (FetchableImageView)findViewById(R.id.poi_placedetail_icon_fake);
		
		id = getIntent().getStringExtra(INTENT_POI_CODE);
		place_id = getIntent().getStringExtra(INTENT_POI_PLACE_ID);
		lat = getIntent().getStringExtra(INTENT_POI_LAT);
		lng = getIntent().getStringExtra(INTENT_POI_LNG);
		icon_url = getIntent().getStringExtra(INTENT_ICON_URL);
		icon_large_url = getIntent().getStringExtra(INTENT_ICON_LARGE_URL);
		place_name = getIntent().getStringExtra(INTENT_PLACE_NAME);
		poi_name = getIntent().getStringExtra(INTENT_POI_NAME);
		
		// Shows the large icon passed in before the network fetch, which may replace it later; a
		// null or empty URL leaves the view as laid out.
		if(icon_large_url != null && icon_large_url.length() > 0){
			imageview.setImage(icon_large_url);
		}
		
		placeName.setText(place_name);
		
		mapBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Coordinates are passed on as the strings received; an empty latitude or
				// longitude shows the location-not-found toast instead of opening the map.
				if(lat.length() > 0 ){
					
					if(lat.equals("") || lng.equals("")){
						Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
					}else{
						
						try{
						Intent nextScreen = new Intent(PoiPlaceDetailActivity.this, PoiMapActivity.class);
						nextScreen.putExtra(INTENT_POI_LAT, lat);
						nextScreen.putExtra(INTENT_POI_LNG, lng);
						nextScreen.putExtra(INTENT_PLACE_NAME, place_name);
						nextScreen.putExtra(INTENT_ICON_URL, icon_url);
						// The route button sends the same extras with this flag set to true, and
						// that flag is the only difference between the two buttons.
						nextScreen.putExtra("is_route_display", false);
						startActivity(nextScreen);
						}catch(NumberFormatException nfe){
							Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
						}
					}
					
				}else{
					Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		routeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Current position as saved under these keys, including the spelling
				// currentLogitude; a missing key yields an empty string and leaves the value at 0.
				String strCurrentLatitude= prefs.getString("currentLatitude", "");

				String strCurrentLogitude = prefs.getString("currentLogitude", "");
				
				double currentlat = 0;
				double currentlng = 0;
				
				if(strCurrentLatitude != null && !strCurrentLatitude.equals("")){
					currentlat = Double.parseDouble(strCurrentLatitude);
				}	
				
				if(strCurrentLogitude != null && !strCurrentLogitude.equals("")){
					currentlng = Double.parseDouble(strCurrentLogitude);
				}	
				
				// Exactly 0 on either axis counts as no known position, e.g. a missing latitude
				// key gives currentlat 0 and the toast even if longitude is set. The parsed
				// position is not forwarded; it only gates the route display.
				if(currentlat == 0 || currentlng ==0){
					Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
				}else{
				
				if(lat.length() > 0 ){
					
					if(lat.equals("") || lng.equals("")){
						Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
					}else{
						
						try{
						Intent nextScreen = new Intent(PoiPlaceDetailActivity.this, PoiMapActivity.class);
						nextScreen.putExtra(INTENT_POI_LAT, lat);
						nextScreen.putExtra(INTENT_POI_LNG, lng);
						nextScreen.putExtra(INTENT_PLACE_NAME, place_name);
						nextScreen.putExtra(INTENT_ICON_URL, icon_url);
						nextScreen.putExtra("is_route_display", true);
						startActivity(nextScreen);
						}catch(NumberFormatException nfe){
							Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
						}
					}
					
				}else{
					Toast.makeText(PoiPlaceDetailActivity.this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
				}
				}
				
			}
		});
		

		// Offline, the screen keeps only the name and icon from the Intent.
		if(ic.isonline(PoiPlaceDetailActivity.this)){
			
			getPlaceDetail();
			
		}else{
			Toast.makeText(PoiPlaceDetailActivity.this, "keine Internetverbindung.", Toast.LENGTH_SHORT).show();
		}
		// The banner loads independently of the detail fetch, and loadBannerContents checks
		// connectivity itself.
		try {
			loadBannerContents();
			
			bannerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens BannerDetail only when online and after the banner request has filled
					// bannerlink.
					if(ic.isonline(PoiPlaceDetailActivity.this)){
					if(bannerlink != null && !bannerlink.equals("")){
						Intent i = new Intent(PoiPlaceDetailActivity.this,BannerDetail.class);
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
	
	
	
	public void getPlaceDetail(){
		
		// place_id comes straight from the Intent and is appended as the last query parameter
		// without encoding.
		String url = "http://www.service-host.example/index.html/?option=com_driversapp&task=POIPlaceDetail&format=json&place_id="+place_id;

		new AsyncTask<String, Void, String>() {
		    private String response = null;
		    @Override
		      protected void onPreExecute() {
		    	// Modal dialog shown on the UI thread before the request; onPostExecute dismisses
		    	// it whether parsing succeeds or not.
		    	pd = ProgressDialog.show(PoiPlaceDetailActivity.this, "", "Daten werden geladen!");
		      }
		    @Override
		    protected String doInBackground(String... params) {
		        try {
		            // Any exception here makes the task return null, which onPostExecute cannot
		            // parse, so its catch shows the connection-failure toast.
		            response = rennovia.getReuest(url);
		            Log.d(TAG, response);
		        } catch (Exception e) {
		            e.printStackTrace();
		            return null;
		        }
		        return response;
		    }
		    @Override
		      protected void onPostExecute(String result) {
		          super.onPostExecute(result);
		          
		          try {
					// Expects an object whose poiplacedetail array holds the record at index 0.
					// All fields are read with getString before any view is touched, so one
					// missing key throws and leaves every view unchanged.
					JSONObject res = new JSONObject(result);
					JSONArray poilistArray = res.getJSONArray("poiplacedetail");
					
					JSONObject placeDetail = poilistArray.getJSONObject(0);
					String name = placeDetail.getString("title");
					String house_no = placeDetail.getString("house_no");
					// The value is discarded, but a missing country_code key still throws and
					// aborts the whole update.
					placeDetail.getString("country_code");
					String phone = placeDetail.getString("phone");
					String website = placeDetail.getString("website");
					String zip = placeDetail.getString("zipcode");
					String firm = placeDetail.getString("firmenzusatz");
					String image_url = placeDetail.getString("image_url");
					String fax = placeDetail.getString("fax");
					String email = placeDetail.getString("email");
					String state = placeDetail.getString("bundesland");
					String place = placeDetail.getString("place");
					
					// Title and house number go through Html.fromHtml so markup and entities in
					// them render; the other fields are shown as plain text.
					placeName.setText(Html.fromHtml(name));
					placeAddress.setText(Html.fromHtml(house_no));
					
					// A server image replaces the static icon_large_url and the view; icon_url,
					// which the map screen and getImageBitmap use, is left as it was.
					if(image_url != null && image_url.length() > 0){
						icon_large_url = image_url;
						imageview.setImage(icon_large_url);
					}
					
					
					// Optional fields follow one pattern: non-empty text is shown, phone and fax
					// with a prefix, and empty text hides the view with GONE so it takes no space.
					if(phone != null && phone.length() > 0){
						placePhno.setText("Tel.: "+phone);
					}else{
						placePhno.setVisibility(View.GONE);
					}					
					
					// Always shown, e.g. zip "10115" and place "Berlin" give "10115 Berlin"; empty
					// values leave just the space.
					placeZipcode.setText(zip+" "+place);
					
					if(website != null && website.length() > 0){
						placeWebsite.setText(website);
					}else{
						placeWebsite.setVisibility(View.GONE);
					}
					
					if(fax != null && fax.length() > 0){
						placeFAX.setText("FAX: "+fax);	
					}else{
						placeFAX.setVisibility(View.GONE);
					}
					
					if(email != null && email.length() > 0){
						placeEmail.setText(email);
					}else{
						placeEmail.setVisibility(View.GONE);

					}
					
					if(state != null && state.length() > 0){
						placeCity.setText(state);
					}else{
						placeCity.setVisibility(View.GONE);
					}
					
					placeDescription.setText(firm);

					if(firm.length() == 0){
						placeDescription.setVisibility(View.GONE);
					}
					
		          } catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(PoiPlaceDetailActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
					}
					
					// Runs after both success and failure, so the dialog does not stay up once a
					// result arrives.
					if (pd.isShowing()&& pd!=null){
		    	   		pd.dismiss();
					}
		          
		      }
		}.execute();		
		
	}



	/**
	 * Fetches the banner record in the background and shows its logo; it does nothing when
	 * offline.
	 */
	private void loadBannerContents()
	{
		if(ic.isonline(PoiPlaceDetailActivity.this)){
			new AsyncTask<String, Void, String>()
			{

				@Override
				protected String doInBackground(String... params)
				{
					String banner_Info = null;
					String message = null;
					try
					{
						Log.i("jfsd",getResources().getString(R.string.devicetype));
						// Endpoint, placement id and device type all come from string resources;
						// the JSON must contain link, id and logo, or the JSONException leaves
						// message null.
						banner_Info =rennovia.getBannerInfo(getResources().getString(R.string.Url),getResources().getString(R.string.UnterwegsPlaceDetailid),getResources().getString(R.string.devicetype));
						JSONObject json_banner = new JSONObject(banner_Info);
						bannerlink = json_banner.getString("link");
						
						Log.i("link", bannerlink);
						bannerId = json_banner.getString("id");
						
						bannerlogo = json_banner.getString("logo").toString();
						Log.i("logo", bannerlogo);
						
						// Set only after all three keys have parsed, and onPostExecute uses it as
						// the success signal.
						message = "success";

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					return message;
				}

				@Override
				protected void onPostExecute(String message)
				{
					super.onPostExecute(message);
					// bannerlogo was written in doInBackground and AsyncTask makes that write
					// visible here on the UI thread.
					if(message != null){
						bannerView.setImage(bannerlogo);
					}

				}
			}.execute();
		}

	}
	
	/**
	 * Downloads and decodes the image at the static icon_url over a blocking connection, so it
	 * must run off the main thread; any exception, including a null or malformed URL, is printed
	 * and null is returned.
	 */
	public static Bitmap getImageBitmap() {    
	    Bitmap image = null;
	    try {
	        URL url = new URL(icon_url);
	        InputStream in = url.openConnection() .getInputStream();
	        try {
	            image = BitmapFactory.decodeStream(in);
	        } finally {
	            // Closes the stream even when decoding throws; the outer catch then turns that
	            // into a null result.
	            in.close();
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return image;      
	}
	
}
