/*
 * Builds the route search form and starts the station list for it. onCreate reads the service
 * entries from Database into parallel arrays, shows them in a grid sized to the screen, and wires
 * up the banner, start-point toggle, grid and search handlers before loadBannerContents fetches
 * the banner in the background. Selecting grid cells goes through changeBorderForSelectedImage,
 * which keeps menuItems as the shared list of chosen services. The search button later reads that
 * list and the two text fields, and passes everything in a Bundle to AllStationActivity.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for filter data for route search
 * This also get the source and destination from user
 */
public class RouteSearchActivity extends Activity 
{
	int width,height;
	Database db;
	Rennovia rennovia=new Rennovia();
	/**
	 * Parallel arrays indexed by grid position, so service_id[p] is the id of the cell the adapter
	 * shows at position p.
	 */
	String[] service_name,service_logo,service_id,highway_name;
	List<Map<String, String>> servicedata=new ArrayList<Map<String,String>>();
	/**
	 * One map per selected service with keys "position" and "id", added and removed by
	 * changeBorderForSelectedImage and read when the search is started.
	 */
	List<Map<String, String>> menuItems=new ArrayList<Map<String,String>>();

	GridView serviceGrid;
	Map<String, String> group;
	Button btn_search,btn_startpoint;
	FetchableImageView info_banner;
	/**
	 * Written by the background banner task. bannerlink stays null until that task succeeds, so a
	 * banner click before then opens nothing.
	 */
	String bannerlink,bannerlogo;
	private String bannerId;
	EditText edt_startpoint,edt_destination;
	InternetConnection ic=new InternetConnection();
	/**
	 * click is true while the start point is typed by hand and false while it holds "Mein
	 * Standort". flag is scratch state for changeBorderForSelectedImage.
	 */
	boolean flag=true,click=true;
	Bitmap bitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.routesearchview);
		db=new Database(this);
		serviceGrid=(GridView)findViewById(R.id.grid_service);

		/**
		 * this code for get the size of screen
		 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		width = metrics.widthPixels;
		height = metrics.heightPixels;


		/**
		 * This code for find the edittext boxes and hide the keyboard.
		 */
		edt_startpoint=(EditText)findViewById(R.id.edt_startPoint);
		edt_destination=(EditText)findViewById(R.id.edt_destination);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (edt_startpoint.getWindowToken (), 0);
		imm.hideSoftInputFromWindow (edt_destination.getWindowToken (), 0);

		/**
		 * This code for load banner information on page. 
		 */

		info_banner=(FetchableImageView)findViewById(R.id.img_infoBanner);

		/**
		 * This is the onclick listener method for information image view.
		 */
		info_banner.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) 
			{
				if(ic.isonline(RouteSearchActivity.this))
				{
					if(bannerlink!=null && !bannerlink.equals(""))
					{
						Intent i=new Intent(RouteSearchActivity.this, BannerDetail.class);
						Bundle b=new Bundle();
						b.putString("id", bannerId);
						b.putString("link", bannerlink);
						i.putExtras(b);
						startActivity(i);
					}

				}
			}
		});

		btn_startpoint=(Button)findViewById(R.id.btn_startpoint);
		btn_startpoint.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) 
			{
				// Each press swaps between the two modes. The text "Mein Standort" is what the
				// search handler later compares against to skip adding a country suffix to the
				// source.
				if(click)
				{
					btn_startpoint.setText("Mein Standort verwenden");
					edt_startpoint.setText("Mein Standort");
					click=false;
				}
				else
				{
					btn_startpoint.setText("Standort aktivieren");
					edt_startpoint.setText("");
					click=true;
				}
			}
		});
		// Reads the comma-separated list of allowed location providers, and only warns when it
		// lacks "gps".
		String str = android.provider.Settings.Secure.getString(RouteSearchActivity.this.getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!str.contains("gps")) 
		{
			Toast.makeText(RouteSearchActivity.this, "Bitte aktivieren Sie Ihren Ortungsdienst in Ihren Einstellungen,um die Funktion Standort aktivieren zu nutzen", Toast.LENGTH_LONG).show();
		}
		/**
		 * This code for get the service List for listview.
		 * get the service name and image from database
		 */

		servicedata=db.getServiceData();
		db.closeDb();
		service_id=new String[servicedata.size()];
		service_name=new String[servicedata.size()];
		service_logo=new String[servicedata.size()];

		for(int i=0;i<servicedata.size();i++)
		{
			service_logo[i]=servicedata.get(i).get("image");
			service_name[i]=servicedata.get(i).get("name");
			service_id[i]=servicedata.get(i).get("id");
		}
		// Grid height is the service count times a per-screen factor, divided by 3, with the first
		// matching branch winning. Example: 9 services on 720x1280 fail the 960 width test and
		// take the 640x960 branch, giving 9*115/3 = 345 pixels. Below 240x320 the raw count is
		// used as the height.
		int count=servicedata.size();
		if(width>=960 && height>=1280)
		{
			count=(count*180)/3;
		}
		else if(width>=640 && height>=960)
		{
			count=(count*115)/3;
		}
		else if(width>=480 && height>=800)
		{
			count=(count*100)/3;
		}
		else if(width>=320 && height>=480)
		{
			count=(count*70)/3;
		}
		else if(width>=240 && height>=320)
		{
			count=(count*50)/3;
		}
		/**
		 * This code for fit gridview accroding screen
		 */
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) serviceGrid.getLayoutParams();
		// The same value is set as both the layout height and the minimum height, so the grid
		// keeps this fixed size.
		lp.height=count;
		serviceGrid.setLayoutParams(lp);
		serviceGrid.setMinimumHeight(count);
		/**
		 * This code for add image adapter for services.
		 */
		serviceGrid.setAdapter(new ServiceGridImageAdapter(this, service_name, service_logo));
		serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
			{
				// The clicked cell view is passed along so its own image gets the new border.
				changeBorderForSelectedImage(position,v);
			}

		});

		/**
		 * This code for onclickListener for button
		 * onclick start new activity AllStationActivity using explicitIntent
		 */
		btn_search=(Button)findViewById(R.id.btn_searchroute);
		btn_search.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) 
			{
				String source=edt_startpoint.getText().toString();
				String destination=edt_destination.getText().toString();
				// Both fields must be non-empty, and no trimming is done, so a field holding only
				// spaces passes this check.
				if(source.length()==0 || destination.length()==0)
				{
					Toast.makeText(RouteSearchActivity.this, "Bitte füllen sie alle daten", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// When the start point is the device location, the source is sent unchanged
					// and only the destination gets ",Germany". Example: "Berlin" becomes
					// "Berlin,Germany", while "Berlin,Germany" is left as is. Only the two exact
					// spellings are checked.
					if(source.equals("Mein Standort"))
					{
						if(!destination.endsWith("Germany") && !destination.endsWith("germany") )
						{
							destination=destination+",Germany";
						}
					}
					else
					{
						if(!source.endsWith("Germany") && !source.endsWith("germany") )
						{
							source=source+",Germany";
						}
						
						if(!destination.endsWith("Germany") && !destination.endsWith("germany") )
						{
							destination=destination+",Germany";
						}
					}
					if(ic.isonline(RouteSearchActivity.this))
					{
						// Ids are prepended, so the string ends up in reverse selection order.
						// Selecting 3 then 7 gives "3," and then "7,3,", and cutting at the last
						// comma leaves "7,3". With nothing selected it stays "".
						String service="";
						for(int i=0;i<menuItems.size();i++)
						{
							service=menuItems.get(i).get("id")+ "," + service ;
						}
						
						if (!(service.length()==0))
						{

							service = service.substring(0, service.lastIndexOf(","));							
						}

						Intent i=new Intent(RouteSearchActivity.this, AllStationActivity.class);
						Bundle b=new Bundle();
						// A route search fills source and destination and leaves the radial fields
						// (latitude, longitude, radius) and highway empty. The "view" value marks
						// it as a route request.
						b.putString("pageid", getResources().getString(R.string.Stationpageid));
						b.putString("highway", "");
						b.putString("view", "routejson");
						b.putString("service", service);
						b.putString("select_latitude", "");
						b.putString("select_longitude", "");
						b.putString("radius", "");
						b.putString("source", source);
						b.putString("destination", destination);
						i.putExtras(b);
						SharedPreferences prefs;

						prefs= getSharedPreferences("Rennovia", Context.MODE_PRIVATE);
						// Each edit is committed on its own, writing "firsttime" true and an empty
						// "companyName" into the "Rennovia" preferences before the next activity
						// starts.
						prefs.edit().putBoolean("firsttime", true).commit();
						prefs.edit().putString("companyName", "").commit();
						startActivity(i);
					}
					else
					{
						Toast.makeText(RouteSearchActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		loadBannerContents();
	}

	private void loadBannerContents() 
	{
		// The banner is fetched off the UI thread using this page's route page id. A JSONException
		// leaves result null, and the fields set before the failing key keep their new values.
		new AsyncTask<String, Void, String>() 
		{
			@Override
			protected String doInBackground(String... params) 
			{
				String result = null;
				try 
				{
					String banner_json = rennovia.getBannerInfo(getResources().getString(R.string.Url),getResources().getString(R.string.routepageid),getResources().getString(R.string.devicetype));
					JSONObject json_banner=new JSONObject(banner_json);
					bannerlink=json_banner.getString("link");
					Log.i("link",bannerlink);
					bannerId=json_banner.getString("id");
					bannerlogo=(json_banner.getString("logo")).toString();
					Log.i("logo",bannerlogo);
					result = "success";
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if (result != null) 
				{
					// Runs on the UI thread, and only after all three banner keys were parsed.
					info_banner.setImage(bannerlogo);
				}
			}
		}.execute();
	}

	/**
	 * Toggles the service at a grid position. If menuItems already has that position, the entry is
	 * removed and the cell gets the unselected border with padding -6. Otherwise an entry with the
	 * position and service_id[selectedItemPos] is added and the cell gets the selected border with
	 * padding 6.
	 */
	private void changeBorderForSelectedImage(int selectedItemPos,View v)
	{
		flag=true;
		// The empty-list branch does the same as the add path below, since no entry can match.
		if(menuItems.size()!=0)
		{
			for(int i=0;i<menuItems.size();i++)
			{
				// Positions are stored and compared as decimal strings, so position 4 matches the
				// entry "4".
				if(menuItems.get(i).get("position").equals(Integer.toString(selectedItemPos)))
				{

					menuItems.remove(i);
					ImageView imageView=(ImageView)v.findViewById(R.id.img_service);
					imageView.setBackgroundDrawable(getResources().getDrawable( R.drawable.select_image_border ));
					imageView.setPadding(-6, -6, -6, -6);
					flag=false;
				}
			}
			if(flag)
			{
				group=new HashMap<String, String>();
				group.put("position", Integer.toString(selectedItemPos));
				group.put("id", service_id[selectedItemPos]);
				menuItems.add(group);
				ImageView imageView=(ImageView)v.findViewById(R.id.img_service);
				imageView.setBackgroundDrawable(getResources().getDrawable( R.drawable.selected_image_border ));
				imageView.setPadding(6,6, 6, 6);
			}

		}
		else
		{
			group=new HashMap<String, String>();
			group.put("position", Integer.toString(selectedItemPos));
			group.put("id", service_id[selectedItemPos]);
			menuItems.add(group);
			ImageView imageView=(ImageView)v.findViewById(R.id.img_service);
			imageView.setBackgroundDrawable(getResources().getDrawable( R.drawable.selected_image_border ));
			imageView.setPadding(6,6, 6, 6);
		}
	}
}
