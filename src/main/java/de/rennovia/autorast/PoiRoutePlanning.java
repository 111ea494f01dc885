/*
 * Lets the user enter a start and a destination, pick one or more POI categories and open
 * PoiRoutePlanningList with them. A GPS button fills the start field with the locality of the last
 * stored position. The categories come from POIMainActivity.getPoiList() and are all marked
 * unselected on entry. Tapping a row toggles its flag, and the route button joins the selected ids
 * into a comma-separated string. A banner is loaded in the background and opens BannerDetail when
 * tapped.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.applidium.shutterbug.FetchableImageView;

import de.rennovia.autorast.adapter.PoiRouteCategoryAdapter;
import de.rennovia.autorast.model.PoiList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiRoutePlanning extends Activity {
InternetConnection ic = new InternetConnection();
Rennovia rennovia = new Rennovia();
private ListView routePlanningListview;

private FetchableImageView bannerView;

private RelativeLayout routeBtn;
private RelativeLayout gpsBtn;
String bannerlink;



private PoiRoutePlanning mContext;
private List<PoiList> poiLists = new ArrayList<PoiList>();
private PoiRouteCategoryAdapter poiAdapter;

private EditText source;
private EditText destination;

private String loading; 
String bannerlogo;

private String bannerId;
SharedPreferences prefs;

protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	super.setContentView(R.layout.activity_poi_route_planning);
	mContext = this;
	prefs = getSharedPreferences(PrefernceData.PREFS_NAME, MODE_PRIVATE);
	routePlanningListview = (ListView) findViewById(R.id.routeplanning_listview);
	bannerView = (FetchableImageView) findViewById(R.id.routeplanning_bannerLayout);
	routeBtn = (RelativeLayout) findViewById(R.id.routeplanning_routebtn_layout);
	gpsBtn = (RelativeLayout) findViewById(R.id.routeplanning_gpsbtn_layout);
	source = (EditText) findViewById(R.id.routeplanning_source_value);
	loading = getResources().getString(R.string.loading_msg);
	destination = (EditText) findViewById(R.id.routeplanning_destination_value);
	// The adapter starts with an empty list. poiLists is then replaced by the list from
	// POIMainActivity, and setData below is what hands that list to the adapter.
	poiAdapter = new PoiRouteCategoryAdapter(PoiRoutePlanning.this, poiLists);
	routePlanningListview.setAdapter(poiAdapter);
	poiLists = POIMainActivity.getPoiList();
	// The selected flags live on the PoiList objects themselves, so every entry is reset here and
	// starts unselected.
	for(int i=0;i<poiLists.size();i++){
		poiLists.get(i).setSelected(false);
	}
	if (poiLists != null && poiLists.size() > 0) {
		poiAdapter.setData(poiLists);
	}
	
	
	try{
		
		loadBannerContents();
		bannerView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if((ic.isonline(PoiRoutePlanning.this) && bannerlink != null) && !bannerlink.equals("") ) {
					Intent i = new Intent(PoiRoutePlanning.this,BannerDetail.class);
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

	
	
	
routePlanningListview.setOnItemClickListener(mOnItemClickListener);
routeBtn.setOnClickListener(mOnClickListener);
gpsBtn.setOnClickListener(mOnClickListener);
}

/**
 * Flips the tapped category's selected flag and passes the list back to the adapter so the row is
 * redrawn.
 */
private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(poiLists.get(position).isSelected()){
			poiLists.get(position).setSelected(false);
		}else{
			poiLists.get(position).setSelected(true);
		}
		
		poiAdapter.setData(poiLists);
	}
};

private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	// These fields persist between clicks and start at 0. A later click that finds an empty stored
	// value reuses the last parsed coordinate.
	private double lat, lng;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.routeplanning_routebtn_layout:
			// Both fields need more than one character after trimming. For example, "A" fails and
			// "Ab" passes.
			if(source.getText().toString().trim().length()> 1 && destination.getText().toString().trim().length()>1){
				String val = "";
				for(int i=0;i<poiLists.size();i++){
				if(poiLists.get(i).isSelected()){
					// For example, selected ids 3 and 7 build "3,7,". The trailing comma is cut
					// below, giving "3,7".
					val = val + poiLists.get(i).getId() + ",";
				}
				}
				if(val.length()>0 ){
					val = val.substring(0,val.length()-1);
					Intent intent = new Intent(PoiRoutePlanning.this, PoiRoutePlanningList.class);
					intent.putExtra("poi_code", val);
					// The extras carry the untrimmed field text, although the length check above
					// used the trimmed text.
					intent.putExtra("source_place", source.getText().toString());
					intent.putExtra("destination_place", destination.getText().toString());
					startActivity(intent);
				}else{
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					// Hides the soft keyboard of the whole window before the no-selection message
					// is shown.
					inputManager.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					showMsg(getString(R.string.poi_route_empty_selection));
				}
				
			}else
				{
				showMsg(getString(R.string.poi_route_empty_places));
				}
			break;
		case R.id.routeplanning_gpsbtn_layout:{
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
			// A zero latitude or longitude counts as no position, as in the place list screen.
			if(lat != 0 && lng != 0){
				Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
				try {
					// The geocoder lookup runs on the main thread and asks for one result. Only
					// its locality goes into the start field, and an empty result leaves the field
					// unchanged without showing a message.
					List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
					if (addresses != null && addresses.size() > 0) {
						System.out.println(addresses.get(0).getLocality());
						Log.d("City", "" + addresses.get(0).getLocality());
						source.setText(addresses.get(0).getLocality());
					}
				} catch (IOException e) {
					e.printStackTrace();
					showMsg(mContext.getResources().getString(R.string.no_addr_found));
				}
			}else{
				showMsg(mContext.getResources().getString(R.string.no_addr_found));
			}
		}
			break;

		default:
			break;
		}
	}
};

 

/**
* Laedt das Banner fuer diese Seite.
*/
private void loadBannerContents() {
	if(ic.isonline(PoiRoutePlanning.this))
	{
	// This is the same flow as in the place list screen, but it uses this page's own banner slot
	// id. The fields written in the background are read by the banner click listener.
	new AsyncTask<String, Void, String>() {



		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try{
			Log.i("jfsd",getResources().getString(R.string.devicetype));
			String bannerInfo= rennovia.getBannerInfo(getResources().getString(R.string.Url), getResources().getString(R.string.UnterwegsSuchoptionenid),getResources().getString(R.string.devicetype));
			JSONObject json_banner = new JSONObject(bannerInfo);
			bannerlink = json_banner.getString("link");
			Log.i("link",bannerlink);
			bannerId = json_banner.getString("id");
			bannerlogo = json_banner.getString("logo").toString();
			
			Log.i("logo",bannerlogo);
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
				bannerView.setImage(bannerlogo);
			}
		}
	}.execute();
	}
}


/**
 * The OK listener is empty, but pressing the neutral button still closes the dialog, as
 * AlertDialog buttons do by default.
 */
public void showMsg(String msg){
	AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);

	alertbox.setMessage(msg);

	alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {

		}
	});

	alertbox.show();
}


}
