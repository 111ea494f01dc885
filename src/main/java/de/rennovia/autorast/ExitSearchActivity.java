/*
 * Lets the user pick one highway from a list fetched from the server and toggle any number of
 * service icons read from the local Database, then opens AllStationActivity with those choices.
 * onCreate reads the services at once, sizes the grid from the screen dimensions, and starts two
 * background tasks: one for the banner and one that fills highway_name. The highway dialog reads
 * highway_name, so it has entries only once that task has parsed the server reply. Selected
 * services live in menuItems, are toggled by changeBorderForSelectedImage and are joined into a
 * comma-separated id string when the search button is pressed.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitSearchActivity extends Activity {
	
	Rennovia rennovia = new Rennovia();
	GridView serviceGrid;
	/**
	 * Rows from db.getServiceData(), each read through the keys "image", "name" and "id".
	 */
	List<Map<String, String >> servicedata = new ArrayList<Map<String, String >>();
	List<Map<String, String >> highway = new ArrayList<Map<String, String >>();
	/**
	 * One map per selected grid cell, holding "position" (as a string) and "id", in the order the
	 * cells were tapped.
	 */
	List<Map<String, String >> menuItems = new ArrayList<Map<String, String>>();
	Database db;
	String[] highway_name;
	String[] service_logo;
	String[] service_name;
	String[] service_id;
	InternetConnection ic = new InternetConnection();
	int width, height;
	String bannerlogo;
	ScrollView scroller;
	String bannerlink;
	Button btn_highway;
	EditText edt_hidden;
	Bitmap bitmap;
	/**
	 * Empty until a highway is picked in the dialog; while empty, the search button does nothing.
	 */
	String selectHighway = "";
	private String bannerId;
	 FetchableImageView info_banner;
	 Map<String, String> group;
	 /**
	  * Reset to true on each tap and cleared when the tapped position is found in menuItems, so
	  * the add branch runs only for unselected cells.
	  */
	 boolean flag = true;
	 ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.exitsearchview);
		
		db= new Database(ExitSearchActivity.this);
		serviceGrid = (GridView)findViewById(R.id.grid_service);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		
		scroller = (ScrollView)findViewById(R.id.scroller);
		edt_hidden = (EditText)findViewById(R.id.edt_hidden);
		edt_hidden.setFocusable(true);
		scroller.fullScroll(ScrollView.FOCUS_UP);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		info_banner = (FetchableImageView)findViewById(R.id.img_infoBanner);
		info_banner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bannerlink is set by loadBannerContents on a background thread, so taps before
				// that task parses the reply do nothing.
				if(ic.isonline(ExitSearchActivity.this) && bannerlink != null && !bannerlink.equals("")){
					Intent i = new Intent(ExitSearchActivity.this, BannerDetail.class);
					Bundle b = new Bundle();
					b.putString("id", bannerId);
					b.putString("link", bannerlink);
					i.putExtras(b);
					startActivity(i);
				}
			}
		});
		
		btn_highway = (Button)findViewById(R.id.btn_highway);
		btn_highway.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ExitSearchActivity.this).setItems(highway_name, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// selectHighway only gates the search; the value actually sent is the
	                	// button text read at search time.
	                	selectHighway = highway_name[which]; 
	                	btn_highway.setText(highway_name[which]);
	                }
	            });

				builder.show();

			}
		});
		
		// The database is closed right after this read. The three arrays below share indices with
		// the grid positions, which lets a tapped position look up its id in service_id.
		servicedata = db.getServiceData();
		db.closeDb();
		service_id = new String[servicedata.size()];
		service_name = new String[servicedata.size()];
		service_logo = new String[servicedata.size()];
		for(int i = 0; i<servicedata.size(); i++)
		{
			service_logo[i] = servicedata.get(i).get("image");
			service_name[i] = servicedata.get(i).get("name");
			service_id[i] = servicedata.get(i).get("id");
		}
		
		// Starts as the number of services and becomes the grid height in pixels via the first
		// screen bucket that matches, with multiplication before integer division: 9 services on a
		// 480x800 screen give 9*100/3 = 300. Screens smaller than 240x320 keep the raw count.
		int count = service_name.length;
		
		
		//dimconversion value dp = 3
		
		if(width >= 960 && height >= 1280)
		 { count = count*180/3;}
		 
		 else if (width >= 640 && height >= 960) 
		 { count = count*115/3;}
		 
		 else if (width >= 480 && height >= 800)  
		  { count =  count * 100/3;}
		
		else if (width >= 320 && height >= 480)  
		  { count =  count * 70/3;}
		
		else if (width >= 240 && height >= 320) 
		  { count =  count * 50/3;}
		
		// The cast requires the grid's parent to be a LinearLayout; any other parent throws
		// ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) serviceGrid.getLayoutParams();
		
		lp.height = count;
		
		serviceGrid.setLayoutParams(lp);
		
		serviceGrid.setMinimumHeight(count);
		
		serviceGrid.setAdapter(new ServiceGridImageAdapter(ExitSearchActivity.this, service_name, service_logo));
		
		scroller.fullScroll(ScrollView.FOCUS_UP);
		edt_hidden.setFocusable(true);
		
		serviceGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, 
					View v, int position, long id) {

				changeBorderForSelectedImage(position, v);
			}
		});
		
		Button btn_search = (Button)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a chosen highway the press is ignored silently, with no toast.
				if(!(selectHighway.length() == 0)){
					if(ic.isonline(ExitSearchActivity.this)){
					String service = "";
					for(int i = 0; i< menuItems.size(); i++)
					{
						// Each id is put in front of the string, so the ids come out in reverse
						// tap order: ids 3 then 7 build "7,3,", and the substring below drops the
						// trailing comma to give "7,3". With nothing selected, service stays "".
						service = menuItems.get(i).get("id")+","+service ;
					}
					if(!(service.length() == 0))
					service = service.substring(0, service.lastIndexOf(","));


					Intent i= new Intent(ExitSearchActivity.this, AllStationActivity.class);

					Bundle b = new Bundle();

					b.putString("pageid", getResources().getString(R.string.Stationpageid));

					b.putString("highway", btn_highway.getText().toString());
					
					// "exitpointjson" selects the exit-point query; the location and route extras
					// are sent empty because this search uses only highway and service.
					b.putString("view", "exitpointjson");
					b.putString("service", service);
					
					b.putString("select_latitude", "");
					b.putString("select_longitude", "");
					b.putString("radius", "");
					b.putString("source", "");
					b.putString("destination", "");

					i.putExtras(b);
					
					// Resets the shared "Rennovia" state that AllStationActivity starts from.
					SharedPreferences prefs = ExitSearchActivity.this.getSharedPreferences("Rennovia",MODE_PRIVATE);
					prefs.edit().putBoolean("firsttime", true).commit();
					prefs.edit().putString("companyName", "").commit();


	                startActivity(i);
					}else{
						Toast.makeText(ExitSearchActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();

					}
				}
				
				}
				});
		
		// The two tasks run independently, so the banner and the highway list may finish in either
		// order.
		loadBannerContents();
		loadHighwaysContents();
		
		
	}
	
	private void loadBannerContents() {

		// doInBackground writes bannerlink, bannerId and bannerlogo straight into fields;
		// onPostExecute runs on the UI thread and sets the image only when "success" came back.
		new AsyncTask<String, Void, String>() {
			
			
			@Override
			protected String doInBackground(String... params) {
				try{

					String bannerinfo = rennovia.getBannerInfo(getResources().getString(R.string.Url), getResources().getString(R.string.exitpageid), getResources().getString(R.string.devicetype));
					JSONObject json_banner = new JSONObject(bannerinfo);
					
					// bannerlink is assigned before "id" and "logo" are read, so a reply missing
					// either key returns null yet leaves bannerlink set and the banner tappable.
					bannerlink = json_banner.getString("link");
					Log.i("link", bannerlink);
					bannerId = json_banner.getString("id");
					
					bannerlogo = json_banner.getString("logo").toString();
					Log.i("logo", bannerlogo);
					
				 return "success"; 
				}catch(JSONException e){
					e.printStackTrace();

				}
				return null;

			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if(result != null){
				
					info_banner.setImage(bannerlogo);
					
				}
			}
		}.execute();

	}

	/**
	 * Toggles a cell. If its position is already in menuItems, the entry is removed and the
	 * unselected border is shown with padding -6. Otherwise a position/id entry is added and the
	 * selected border is shown with padding 6. The else branch handles the empty list with the
	 * same add steps.
	 */
	private void changeBorderForSelectedImage(int selectedItemPos, View v)
	{
		flag = true;
		
		if(!(menuItems.size()==0))
		{
			for(int i = 0; i< menuItems.size(); i++)
			{
				if(menuItems.get(i).get("position").equals(Integer.toString(selectedItemPos)))
				{
					
					menuItems.remove(i);
					
					ImageView imageView = (ImageView)v.findViewById(R.id.img_service);
				      
					imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_image_border));
					
					imageView.setPadding(-6, -6, -6, -6);
					flag = false;
				}
			}
			if(flag)
			{
				group = new HashMap<String, String>();
				group.put("position", Integer.toString(selectedItemPos));
				group.put("id", service_id[selectedItemPos]);
				menuItems.add(group);
				ImageView imageView = (ImageView)v.findViewById(R.id.img_service);
			      
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_image_border));
				
				imageView.setPadding(6, 6, 6, 6);
			}
		}
		else{
			group = new HashMap<String, String>();
			group.put("position", Integer.toString(selectedItemPos));
			group.put("id", service_id[selectedItemPos]);
			menuItems.add(group);
			ImageView imageView = (ImageView)v.findViewById(R.id.img_service);
		      
			imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_image_border));
			
			imageView.setPadding(6, 6, 6, 6);
		}
	}


	private void loadHighwaysContents() {
		// The dialog is shown on the UI thread before the task starts, and onPostExecute dismisses
		// it on success and on failure alike.
		mProgressDialog = ProgressDialog.show(ExitSearchActivity.this, "","Daten werden geladen!");
	
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {

				try{
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					nameValuePairs.add(new BasicNameValuePair("option", "com_rennovia"));
					nameValuePairs.add(new BasicNameValuePair("view", "highwayjson"));
					
					String highwayinfo = rennovia.getAllstationData(getResources().getString(R.string.Url), nameValuePairs);

					// The server reply must be a JSON array of strings; each element becomes one
					// entry in the highway dialog, in server order.
					JSONArray json_highway = new JSONArray(highwayinfo);
					highway_name = new String[json_highway.length()];
					for(int i = 0; i<json_highway.length(); i++){

						highway_name[i] = json_highway.getString(i);
					}


					return "success"; 
				}catch(JSONException e){
					e.printStackTrace();

				}
				return null;

			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
				mProgressDialog.dismiss();
				// null comes back only when the JSON parsing threw, and the user then sees the
				// connection-failed toast.
				if (result == null)
					Toast.makeText(ExitSearchActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				
				scroller.fullScroll(ScrollView.FOCUS_UP);
				edt_hidden.setFocusable(true);
				
				
			}
		}.execute();
	}

}
