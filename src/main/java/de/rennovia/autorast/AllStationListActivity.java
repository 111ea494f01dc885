/*
 * Shows every stored station in a list and, through the parent tab screen's map button, on a map.
 * onResume reloads all rows from Database, splits each row map into parallel string arrays indexed
 * by list position, and builds a LazyAdapter from title, highway, exit and the saved current
 * coordinates. Item taps and the map button both read these arrays, so they depend on onResume
 * having filled them.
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

public class AllStationListActivity extends Activity {
	ListView list;
	Button btn_map;
	Database db;
	Rennovia rennovia = new Rennovia();
	ProgressDialog pd;
	String[] id, title, highway, exit, latitude, longitude, veda, company,
			display_desc;
	String currentLatitude, currentLongitude;
	LazyAdapter adapter;
	InternetConnection ic = new InternetConnection();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.stationlistview);
		// The current position is read from the Rennovia preferences, and missing keys give empty
		// strings. The longitude key is spelled currentLogitude.
		SharedPreferences prefs = getSharedPreferences("Rennovia", MODE_PRIVATE);
		currentLatitude = prefs.getString("currentLatitude", "");
		currentLongitude = prefs.getString("currentLogitude", "");

		list = (ListView) findViewById(R.id.listView1);
		// The map button lives in the parent tab activity's layout, so this activity must run
		// inside that host. The button stays hidden until stations are loaded.
		btn_map = (Button) getParent().findViewById(R.id.btn_map);
		btn_map.setVisibility(View.INVISIBLE);
		btn_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (ic.isonline(AllStationListActivity.this)) {
					Intent i = new Intent(AllStationListActivity.this,
							MapviewActivity.class);
					Bundle b = new Bundle();
					b.putStringArray("id", id);
					b.putStringArray("title", title);
					b.putStringArray("latitude", latitude);
					b.putStringArray("longitude", longitude);
					b.putStringArray("company", company);
					b.putStringArray("veda", veda);
					// The descriptions travel under the key dispaly_decs, spelled as shown.
					b.putStringArray("dispaly_decs", display_desc);
					i.putExtras(b);
					startActivity(i);

				} else {
					Toast.makeText(AllStationListActivity.this,
							"Verbindung zum Server fehlgeschlagen!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A display_desc of "0" marks a station with no details. The position arg2 indexes
				// the same arrays the adapter was built from.
				if (!display_desc[arg2].equals("0")) {

					if (ic.isonline(AllStationListActivity.this)) {
						Intent i = new Intent(AllStationListActivity.this,
								DetailviewActivity.class);
						Bundle b = new Bundle();
						b.putString("id", id[arg2]);
						i.putExtras(b);
						startActivity(i);
					} else {
						Toast.makeText(AllStationListActivity.this,
								"Verbindung zum Server fehlgeschlagen!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AllStationListActivity.this,
							"Keine Detailinformationen vorhanden",
							Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The database is opened on each resume and closed right after reading, so coming back to
		// this tab reloads fresh rows.
		db = new Database(this);
		List<Map<String, String>> alldata = db.getAllstationData("all", "");
		db.closeDb();
		// On an empty result the arrays and adapter keep their earlier state, or stay null on the
		// first resume. Only the map button is hidden and a toast shown.
		if (alldata.size() != 0) {
			id = new String[alldata.size()];
			title = new String[alldata.size()];
			highway = new String[alldata.size()];
			exit = new String[alldata.size()];
			latitude = new String[alldata.size()];
			longitude = new String[alldata.size()];
			veda = new String[alldata.size()];
			company = new String[alldata.size()];
			display_desc = new String[alldata.size()];
			for (int i = 0; i < alldata.size(); i++) {

				id[i] = alldata.get(i).get("id");
				title[i] = alldata.get(i).get("title");
				highway[i] = alldata.get(i).get("highway");
				exit[i] = alldata.get(i).get("exit");
				latitude[i] = alldata.get(i).get("latitude");
				longitude[i] = alldata.get(i).get("longitude");
				veda[i] = alldata.get(i).get("veda");
				company[i] = alldata.get(i).get("company");
				// Rows are read under the dispaly_desc key, a different spelling from the Bundle
				// key used for the map.
				display_desc[i] = alldata.get(i).get("dispaly_desc");

			}
			adapter = new LazyAdapter(AllStationListActivity.this, title,
					highway, exit, currentLatitude, currentLongitude, latitude,
					longitude);
			list.setAdapter(adapter);
			btn_map.setVisibility(View.VISIBLE);
		} else {
			btn_map.setVisibility(View.INVISIBLE);
			Toast.makeText(AllStationListActivity.this,
					"Suche ergab kein Ergebnis,bitte \n Suchkriterirn neu auswählen",
					Toast.LENGTH_SHORT).show();
		}
	}
}
