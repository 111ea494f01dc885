package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for get the filter data for radial search.
 * This also get the longitude and latitude of the start location.
 */
public class RadialSearchActivity extends Activity
{
	/**
	 * Fields shared by the listeners below. menuItems holds one map per selected grid cell, with
	 * keys "position" and "id". click records which location screen was opened last, so onResume
	 * knows whether to read the chosen point.
	 */
	int width,height;
	SharedPreferences prefs;
	ScrollView scroller;
	SeekBar seekbar;
	Database db;
	Rennovia rennovia=new Rennovia();
	String[] service_name,service_logo,service_id,highway_name;
	List<Map<String, String>> servicedata=new ArrayList<Map<String,String>>();
	List<Map<String, String>> highway=new ArrayList<Map<String,String>>();
	List<Map<String, String>> menuItems=new ArrayList<Map<String,String>>();

	GridView serviceGrid;
	Map<String, String> group;
	String select_latitude,select_longitude;
	Button btn_selectLocation,btn_mylocation;
	EditText edt_hidden;
	ProgressDialog mProgressDialog;
	FetchableImageView info_banner;
	String bannerlink,bannerlogo;
	private String bannerId;
	Bitmap bitmap;
	TextView value;

	InternetConnection ic=new InternetConnection();
	boolean flag=true;
	String click="";
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.radialsearchview);
		db=new Database(this);
		serviceGrid=(GridView)findViewById(R.id.grid_service);

		/**
		 *  this code for get the size of screen
		 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		width = metrics.widthPixels;
		height = metrics.heightPixels;

		/**
		 * This is the instance SharedPreferences object for store the data locally.
		 */
		prefs=getSharedPreferences("Rennovia", Context.MODE_PRIVATE);

		/**
		 * This code for to make top and scroller.
		 */
		scroller=(ScrollView)findViewById(R.id.scroller);
		// This scroll happens before the grid is resized. It is repeated further down once the
		// grid has its final height.
		scroller.fullScroll(View.FOCUS_UP);

		/**
		 * This code for focus away the top edittext box.
		 */
		edt_hidden=(EditText)findViewById(R.id.edt_hidden);
		btn_selectLocation=(Button)findViewById(R.id.btn_selectlocation);
		btn_mylocation=(Button)findViewById(R.id.btn_mylocation);

		/**
		 * This is the onclick listener method of button.
		 * start  new activity SelectLoactionActivity for getting start point.
		 * show message for check internet connection.
		 */
		btn_selectLocation.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				if(ic.isonline(RadialSearchActivity.this))
				{
					Intent i=new Intent(RadialSearchActivity.this, SelectLoactionActivity.class);
					startActivity(i);
					click="select";
				}
				else
				{
					Toast.makeText(RadialSearchActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/**
		 * This is the onclick method of button
		 * start new activity MyLoactionActivity for getting start point.
		 */
		btn_mylocation.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(ic.isonline(RadialSearchActivity.this))
				{
					Intent i=new Intent(RadialSearchActivity.this, MyLoactionActivity.class);
					startActivity(i);
					click="mylocation";
				}
				else
				{
					Toast.makeText(RadialSearchActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				}

			}
		});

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
				if(ic.isonline(RadialSearchActivity.this))
				{
					if(bannerlink!=null && !bannerlink.equals(""))
					{
						Intent i=new Intent(RadialSearchActivity.this, BannerDetail.class);
						Bundle b= new Bundle();
						b.putString("link", bannerlink);
						b.putString("id", bannerId);
						i.putExtras(b);
						startActivity(i);
					}
				}
			}
		});
		String str = android.provider.Settings.Secure.getString(RadialSearchActivity.this.getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// This only warns when GPS is not among the allowed providers. The screen stays usable
		// either way.
		if (!str.contains("gps")) 
		{
			Toast.makeText(RadialSearchActivity.this, "Bitte aktivieren Sie Ihren Ortungsdienst in Ihren Einstellungen,um sich die Entfernungen zu Ihrem aktuellen Standort anzeigen zu lassen", Toast.LENGTH_LONG).show();
		}
		/**
		 * This code for get the service List for listview.
		 * get the service name and image from database
		 */

		servicedata=db.getServiceData();
		db.closeDb();
		// These three arrays are parallel and follow database order. Index i is also grid position
		// i, which changeBorderForSelectedImage uses to look up service_id.
		service_id=new String[servicedata.size()];
		service_name=new String[servicedata.size()];
		service_logo=new String[servicedata.size()];
		/**
		 * This code for add data into array.
		 */
		for(int i=0;i<servicedata.size();i++)
		{
			service_logo[i]=servicedata.get(i).get("image");
			service_name[i]=servicedata.get(i).get("name");
			service_id[i]=servicedata.get(i).get("id");
		}
		// The grid height in pixels is the service count times a per-screen factor, divided by 3.
		// For example, 9 services on a 1080x1920 screen give 9*180/3 = 540. Multiplying first
		// keeps precision: 10*115/3 = 383. Branches are tested from the largest screen down and
		// the first match wins. Screens below 240x320 keep the raw item count as the height.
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
		lp.height=count;
		serviceGrid.setLayoutParams(lp);
		serviceGrid.setMinimumHeight(count);
		/**
		 * This is the instance the class of ServiceGridImageAdapter for services
		 */
		serviceGrid.setAdapter(new ServiceGridImageAdapter(this, service_name, service_logo));
		scroller.fullScroll(View.FOCUS_UP);
		edt_hidden.setFocusable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		/**
		 * This is the onItemCLick listener method of gridview.
		 */
		serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
			{
				/**
				 * start the new method changeBorderForSelectedImage.
				 * send the position and view for write logic.
				 */
				changeBorderForSelectedImage(position,v);
			}

		});

		value=(TextView)findViewById(R.id.txt_distance);
		seekbar=(SeekBar)findViewById(R.id.seek_distance);
		// The initial text is "10.0". Once the bar moves, the listener writes whole numbers
		// instead. This text is sent as "radius".
		value.setText("10.0");
		/**
		 * This is the OnseekBar Change ListenermMethod.
		 */
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// The shown value is offset by 10 from the bar position, so progress 0 shows "10"
				// and progress 40 shows "50".
				value.setText(Integer.toString(progress+10));
			}

			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			}
		});
		
		Button btn_search=(Button)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) 
			{
				if(ic.isonline(RadialSearchActivity.this))
				{
					String service="";
					for(int i=0;i<menuItems.size();i++)
					{
						// Each id is prepended, so the list ends in reverse selection order with a
						// trailing comma. For example, selecting ids 3 then 7 builds "7,3,", which
						// is trimmed below to "7,3". With no selection the string stays "".
						service=menuItems.get(i).get("id")+ "," + service ;
					}
					
					if (!(service.length()==0))
					{

						service = service.substring(0, service.lastIndexOf(","));							
					}

					Intent i=new Intent(RadialSearchActivity.this, AllStationActivity.class);
					Bundle b=new Bundle();
					b.putString("pageid", getResources().getString(R.string.Stationpageid));
					// These hold whatever onResume last read from preferences, or "" if nothing
					// was stored.
					b.putString("select_latitude", select_latitude);
					b.putString("select_longitude", select_longitude);
					b.putString("radius", value.getText().toString());
					b.putString("view", "radialjson");
					b.putString("service", service);
					b.putString("source", "");
					b.putString("destination", "");
					i.putExtras(b);
					SharedPreferences prefs;

					prefs= getSharedPreferences("Rennovia", Context.MODE_PRIVATE);

					// Each value is committed synchronously before startActivity, so both are
					// written when the next screen starts.
					prefs.edit().putBoolean("firsttime", true).commit();
					prefs.edit().putString("companyName", "").commit();
					startActivity(i);
				}
				else
				{
					Toast.makeText(RadialSearchActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				}

			}
		});
		loadBannerContents();
	}
	
	/**
	 * This method called for banner information.
	 * This method get the link and logo from server for banner information.
	 */
	private void loadBannerContents() 
	{
		// Fields are written on the background thread and read in onPostExecute on the UI thread.
		// If any JSON key is missing, result stays null and no image is set. bannerlink may still
		// be filled if "link" parsed before the failure.
		new AsyncTask<String, Void, String>() 
		{
			@Override
			protected String doInBackground(String... params) 
			{
				String result = null;
				try 
				{
					/**
					 * get the logo and link information from server.
					 */
					String banner_json = rennovia.getBannerInfo(getResources().getString(R.string.Url),getResources().getString(R.string.radialpageid),getResources().getString(R.string.devicetype));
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
					/**
					 * This method set the image on page.
					 */
					info_banner.setImage(bannerlogo);
				}
			}
		}.execute();
	}
	
	/**
	 * This method change the border of the selected image
	 * when user select service then service image change border
	 * @param selectedItemPos
	 * @param v
	 */
	
	private void changeBorderForSelectedImage(int selectedItemPos,View v)
	{
		// This toggles the selection. If the position is already in menuItems, it is removed and
		// the border reset with padding -6. Otherwise it is added with the selected border and
		// padding 6. Each position appears at most once, so removing inside the loop cannot skip a
		// match.
		flag=true;
		if(menuItems.size()!=0)
		{
			for(int i=0;i<menuItems.size();i++)
			{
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
			// With an empty list, the add path runs directly.
			group=new HashMap<String, String>();
			group.put("position", Integer.toString(selectedItemPos));
			group.put("id", service_id[selectedItemPos]);
			menuItems.add(group);
			ImageView imageView=(ImageView)v.findViewById(R.id.img_service);
			imageView.setBackgroundDrawable(getResources().getDrawable( R.drawable.selected_image_border ));
			imageView.setPadding(6,6, 6, 6);
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		edt_hidden.setFocusable(true);

		// The stored point is applied only after the select-location screen was opened from here.
		// A point chosen via the my-location button is read into the fields, but the button label
		// is left unchanged.
		select_latitude=prefs.getString("selectLatitude", "");
		select_longitude=prefs.getString("selectLongitude", "");
		if((!(select_latitude.length()==0))&& click.equals("select"))
		{
			// The lookup below runs synchronously, and getGeoCodding dismisses this dialog on both
			// its success and IOException paths.
			mProgressDialog=ProgressDialog.show(RadialSearchActivity.this, "", "Daten werden geladen!");
			String location=getGeoCodding(Double.parseDouble(select_latitude),Double.parseDouble(select_longitude));
			// getGeoCodding returns "" when there is no match or on IOException. In that case the
			// raw "lat,long" text is shown instead.
			if((location.length()==0) || location==null)
			{
				btn_selectLocation.setText(select_latitude+","+select_longitude);
			}
			else
			{
				btn_selectLocation.setText(location);
			}
		}
	}


	/**
	 * Returns the locality of the first address. If that address has no locality, it returns
	 * "lat,long", for example "48.1,11.5". It returns "" when no address is found or an
	 * IOException occurs. This requires mProgressDialog to be non-null, since the dialog is
	 * dismissed inside.
	 */
	public String getGeoCodding(double latitude,double longitude)
	{
		String place="";
		Geocoder geoCoder = new Geocoder(RadialSearchActivity.this, Locale.getDefault());
		try 
		{
			List<Address > addresses = geoCoder.getFromLocation(latitude, longitude,1);
			// null when the device has no geocoder backend or no match
			Log.i("address", String.valueOf(addresses));
			if (addresses != null && addresses.size() >0) 
			{
				if(addresses.get(0).getLocality()!=null)
				{
					place=addresses.get(0).getLocality().toString();
				}
				else
				{
					place=latitude+","+longitude;
				}
			}
			mProgressDialog.dismiss();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			mProgressDialog.dismiss();
		}

		return place;
	}
}
