/*
 * Lists stations of type "other" from the local Database and lets the user open one station's
 * details or a map of all of them. onCreate reads currentLatitude and currentLogitude from the
 * "Rennovia" preferences and loads rows via getAllstationData("other",""). It copies each column
 * into parallel arrays indexed by row and passes them with the stored position to LazyAdapter. The
 * map button lives in the parent activity's layout and is shown only when rows exist. Both the map
 * button and row taps check connectivity before starting another activity.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class OtherStationListActivity extends Activity{
	String[] id;
	 String[] title;
	 String[] highway;
	 String[] exit;
	 String[] latitude;
	 String[] longitude;
	 String[] veda;
	 String[] company;
	 String[] display_desc;
	 String currentLatitude;
	 String currentLongitude;
	
	
	LazyAdapter adapter;
	Rennovia rennovia=new Rennovia();
	ListView list;
	ProgressDialog pd;
	Database db;
	
	public void onCreate(Bundle savedInstanceState) {
	
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.stationlistview);
	
		db=new Database(OtherStationListActivity.this);
		
		SharedPreferences prefs=getSharedPreferences("Rennovia", MODE_PRIVATE);
		
		currentLatitude=prefs.getString("currentLatitude", "");
		// The key is spelled "currentLogitude" and must match whatever writes it. A missing key
		// yields an empty string.
		currentLongitude=prefs.getString("currentLogitude", "");
		
		 list=(ListView )findViewById(R.id.listView1);
		 
		  // This activity must be hosted inside a parent activity whose layout contains btn_map.
		  Button btn_map=(Button )getParent().findViewById(R.id.btn_map);
		  // The button stays hidden until the query returns rows, so the map cannot be opened
		  // while the arrays are still null.
		  btn_map.setVisibility(View.INVISIBLE);
	        
	      
	       btn_map.setOnClickListener(new View.OnClickListener() {
	    	   
			@Override
			public void onClick(View v) {
				
				InternetConnection ic=new InternetConnection();
				if(ic.isonline(OtherStationListActivity.this)){
					
					Intent i=new Intent(OtherStationListActivity.this, MapviewActivity.class);
				
					Bundle b=new Bundle();
					
					b.putStringArray("id", id);
					b.putStringArray("title", title);
					b.putStringArray("latitude", latitude);
					b.putStringArray("longitude", longitude);
					b.putStringArray("company", company);
					b.putStringArray("veda", veda);
					// MapviewActivity has to read this array under the key "dispaly_decs" exactly
					// as spelled here.
					b.putStringArray("dispaly_decs", display_desc);
					i.putExtras(b);
					startActivity(i);
					
				}	else{
				
					Toast.makeText(OtherStationListActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
				}
			}
		  });
	        List<Map<String,String>> allstationData=db.getAllstationData("other","");
	        // The database is closed right after the read, so all later use depends on the copied
	        // arrays.
	        db.closeDb();
	        
	        if(allstationData.size()!=0){
	         id=new String[allstationData.size()] ;
	         title=new String[allstationData.size()];
	         highway=new String[allstationData.size()];
	         exit=new String[allstationData.size()];
	         latitude=new  String[allstationData.size()];
	         longitude=new String[allstationData.size()];
	         veda=new String[allstationData.size()];
	         company=new String[allstationData.size()];
	         display_desc=new String[allstationData.size()];
	      
	        // Each map is one row, and every array shares the list's row index, which onItemClick
	        // relies on through arg2. A key missing from a row leaves a null in that array.
	        for(int i=0;i<allstationData.size();i++){
	          
	          id[i]=allstationData.get(i).get("id");
	            title[i]=allstationData.get(i).get("title");
	            highway[i]=allstationData.get(i).get("highway");
	            exit[i]=allstationData.get(i).get("exit");
	            latitude[i]=allstationData.get(i).get("latitude");
	            longitude[i]=allstationData.get(i).get("longitude");
	            veda[i]=allstationData.get(i).get("veda");
	            company[i]=allstationData.get(i).get("company");
	            display_desc[i]=allstationData.get(i).get("dispaly_desc");
	        }
	       
	        adapter=new LazyAdapter(this,title,highway,exit,currentLatitude,currentLongitude,latitude,longitude);
	        list.setAdapter(adapter);
	       btn_map.setVisibility(View.VISIBLE);
	        }else{
	        	
	        	btn_map.setVisibility(View.INVISIBLE);
	        	
	    	      Toast.makeText(OtherStationListActivity.this, "Suche ergab kein Ergebnis,bitte \n Suchkriterirn neu auswählen", Toast.LENGTH_SHORT).show();
	        }
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// "0" marks a station without details, and a tap on it shows a toast instead
					// of opening DetailviewActivity. When there are no rows, no adapter is set and
					// this handler gets no taps.
					if(!display_desc[arg2].equals("0")){
						
						InternetConnection ic=new InternetConnection();
						if(ic.isonline(OtherStationListActivity.this)){
							
					 Intent i= new Intent(OtherStationListActivity.this ,DetailviewActivity.class);
					 Bundle b=new Bundle();
					 b.putString("id", id[arg2]);
					 i.putExtras(b);
					 startActivity(i);
						}else{
					    	   
					    	   Toast.makeText(OtherStationListActivity.this, "Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT).show();
					       }
					}else{
				    	   
				    	   Toast.makeText(OtherStationListActivity.this, "Keine Detailinformationen vorhanden", Toast.LENGTH_SHORT).show();
				       }
					
				  
				}
	        	
	        	
	        });
	        
		
	}
}
