/*
 * Main menu screen that starts the feature activities from its buttons. Most buttons first check
 * InternetConnection.isonline and show a connection-failed toast when offline; the parking button
 * opens its page without that check. Before launching a screen, each handler writes keys in the
 * shared "Rennovia" preferences that other activities read, such as "currentView", which is set to
 * "route" for route search and cleared for the others.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class HomeActivity extends Activity{

	/**
	 * The same "Rennovia" preferences file that ExitSearchActivity resets before opening
	 * AllStationActivity.
	 */
	SharedPreferences prefs;
	InternetConnection ic = new InternetConnection();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.homeview);
		TextView txt_info = (TextView)findViewById(R.id.txt_info);
		// Html.fromHtml turns the <br/> into a line break in the TextView.
		txt_info.setText(Html.fromHtml("Bedienung /<br/>Impressum"));
		Button btn_info = (Button)findViewById(R.id.btn_info);
		Button btn_poi = (Button)findViewById(R.id.btn_poi);
		
		this.prefs=getSharedPreferences("Rennovia", MODE_PRIVATE);
		
		btn_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ic.isonline(HomeActivity.this)){
					Intent i=new Intent(HomeActivity.this, InfoActivity.class);
					startActivity(i);
					prefs.edit().putString("currentView", "").commit();
				}else{
					Toast.makeText(HomeActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();

				}
			}
		});
		
		btn_poi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ic.isonline(HomeActivity.this)){
					Intent i=new Intent(HomeActivity.this, POIMainActivity.class);
					startActivity(i);
					prefs.edit().putString("currentView", "").commit();
				}else{
					Toast.makeText(HomeActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		Button btn_parking = (Button)findViewById(R.id.btn_parking);
		
		btn_parking.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// BannerDetail gets only a fixed "link" here and no "id", unlike the banner
					// tap in ExitSearchActivity.
					Intent i= new Intent(HomeActivity.this, BannerDetail.class);
					Bundle b = new Bundle();
					b.putString("link", "https://app.truckparkingeurope.com/map/?lang=de&provider=googlemaps#/");
					i.putExtras(b);
	                startActivity(i);
				}
		});
		
		Button btn_allstation = (Button)findViewById(R.id.btn_allStation);
		
		btn_allstation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ic.isonline(HomeActivity.this)){
					
					// Uses the same extras as the exit search, but with view "autohofjson" and an
					// empty highway and service, so no filter is applied.
					Intent i= new Intent(HomeActivity.this, AllStationActivity.class);
					Bundle b = new Bundle();
					b.putString("pageid", getResources().getString(R.string.Stationpageid));
					b.putString("highway", "");
					b.putString("view", "autohofjson");
					b.putString("service", "");
					b.putString("select_latitude", "");
					b.putString("select_longitude", "");
					b.putString("radius", "");
					b.putString("source", "");
					b.putString("destination", "");
					i.putExtras(b);
					// Besides the flags ExitSearchActivity also resets, this handler clears the
					// stored view and location; the key strings must match exactly what the
					// reading activities use.
					prefs.edit().putBoolean("firsttime", true).commit();
					prefs.edit().putString("companyName", "").commit();
					prefs.edit().putString("currentView", "").commit();
					prefs.edit().putString("currentLatitude", "").commit();
					prefs.edit().putString("currentLogitude", "").commit();
	                startActivity(i);
				}else{
					Toast.makeText(HomeActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();

				}
				}
		});
		// The button with ID btn_routeserach opens ExitSearchActivity.
		Button btn_exit = (Button)findViewById(R.id.btn_routeserach);
		btn_exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ic.isonline(HomeActivity.this)){
					Intent i = new Intent(HomeActivity.this, ExitSearchActivity.class);
					prefs.edit().putString("currentView", "").commit();
					startActivity(i);
				}else{
					Toast.makeText(HomeActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		

		Button btn_search = (Button)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ic.isonline(HomeActivity.this)){

				// Clears the selected coordinates and the view before RadialSearchActivity opens,
				// so the screen does not reuse a previous pick.
				prefs.edit().putString("selectLatitude", "").commit();
				prefs.edit().putString("selectLongitude", "").commit();
				prefs.edit().putString("currentView", "").commit();
					Intent i = new Intent(HomeActivity.this, RadialSearchActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(HomeActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();

				}
			}
		});
		
	Button btn_routeSearch = (Button)findViewById(R.id.btn_radilsearch);
		
		btn_routeSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ic.isonline(HomeActivity.this)){
					
					// This is the only handler that sets "currentView" to "route"; all the other
					// online buttons clear it.
					prefs.edit().putString("currentView", "route").commit(); 
					Intent i = new Intent(HomeActivity.this, RouteSearchActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(HomeActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();

				}
			}
		});
		
	}
}
