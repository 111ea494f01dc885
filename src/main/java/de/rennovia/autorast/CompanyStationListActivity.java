/*
 * Shows the stations of one chosen company as a list, with a button that opens the same stations
 * on a map. onCreate restores the last company id and name from the "Rennovia" shared preferences
 * and loads that list at once. The company button opens a dialog filled from the companies table,
 * and a pick stores the new choice and calls loadListview again. loadListview refills the parallel
 * string arrays that both the map button and the row click listener read at click time, so all of
 * them follow the latest loaded company.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class CompanyStationListActivity extends Activity {

	Rennovia rennovia = new Rennovia();

	LazyAdapter adapter;

	/**
	 * Parallel arrays: index i in every array describes the same station row, in the order
	 * db.getAllstationData returned it. They stay null until loadListview finds at least one
	 * station.
	 */
	String[] id;
	String[] company;
	String[] title;
	String[] highway;
	String[] exit;
	String[] latitude;
	String[] longitude;
	String[] veda;
	String[] display_desc;

	Button btn_map;

	ListView list;

	/**
	 * Checked before opening the map or detail screens, both of which need the server; when
	 * offline only a toast is shown.
	 */
	InternetConnection ic = new InternetConnection();
	SharedPreferences prefs;

	Database db;
	ProgressDialog pd;

	/**
	 * Last stored position as strings, empty when nothing was stored, passed unchanged to
	 * LazyAdapter.
	 */
	String currentLatitude;
	String currentLongitude;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.stationlistview);

		db = new Database(this);

		list = (ListView) findViewById(R.id.listView1);

		// The map button belongs to the parent activity's layout and is found through getParent(),
		// so this screen only works embedded in a parent that has it. It stays hidden until a list
		// with at least one station is shown.
		btn_map = (Button) getParent().findViewById(R.id.btn_map);
		btn_map.setVisibility(View.INVISIBLE);

		btn_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (ic.isonline(CompanyStationListActivity.this)) {

					Intent i = new Intent(CompanyStationListActivity.this,
							MapviewActivity.class);
					Bundle b = new Bundle();
					// Sends the arrays from the most recent loadListview; the description flags go
					// under the key "dispaly_decs", which the map screen must read with the same
					// spelling.
					b.putStringArray("id", id);
					b.putStringArray("title", title);
					b.putStringArray("latitude", latitude);
					b.putStringArray("longitude", longitude);
					b.putStringArray("company", company);
					b.putStringArray("veda", veda);
					b.putStringArray("dispaly_decs", display_desc);
					i.putExtras(b);
					startActivity(i);
				} else {
					Toast.makeText(CompanyStationListActivity.this,
							"Verbindung zum Server fehlgeschlagen!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// *********** CompanySpinner ****************//
		final Button company_spinner;
		company_spinner = (Button) findViewById(R.id.comapny_spinner);
		company_spinner.setVisibility(View.VISIBLE);

		prefs = getSharedPreferences("Rennovia", MODE_PRIVATE);
		currentLatitude = prefs.getString("currentLatitude", "");
		// The longitude is read under the key "currentLogitude", so whatever stores it must use
		// that exact key.
		currentLongitude = prefs.getString("currentLogitude", "");

		String strText = prefs.getString("companyName", "");
		String strId = prefs.getString("companyId", "");
		// Only a stored company name triggers an immediate load; on a first start the list stays
		// empty until the user picks a company.
		if (!strText.equals("")) {
			company_spinner.setText(strText);
			loadListview(strId);

		}

		// The company list is read once here, so companies stored later only appear after the
		// activity is created again.
		List<Map<String, String>> companyData = db.getCompanyData();

		// Ids and names share one index, so the dialog position which selects both the label and
		// the id to query.
		final String[] company_id = new String[companyData.size()];
		final String[] company_name = new String[companyData.size()];

		for (int i = 0; i < companyData.size(); i++) {
			company_id[i] = companyData.get(i).get("id");
			company_name[i] = companyData.get(i).get("name");
		}

		company_spinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						CompanyStationListActivity.this);

				builder.setItems(company_name,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Log.i("", "" + company_id[which]);

								company_spinner.setText(company_name[which]);

								// Both values are saved so the next onCreate can show the name on
								// the button and reload the same list.
								prefs.edit()
										.putString("companyName",
												company_name[which]).commit();
								prefs.edit()
										.putString("companyId",
												company_id[which]).commit();
								loadListview(company_id[which]);
							}
						});
				builder.show();

			}

		});
	}

	/**
	 * Queries stations whose company column equals companyid. With rows, for example 3, it builds
	 * nine arrays of length 3, a new adapter and shows the map button; with no rows it keeps the
	 * previous arrays and adapter and only shows a toast.
	 */
	void loadListview(String companyid) {

		List<Map<String, String>> allstationData = db.getAllstationData(
				"company", companyid);

		if (allstationData.size() != 0) {
			id = new String[allstationData.size()];
			title = new String[allstationData.size()];
			highway = new String[allstationData.size()];
			exit = new String[allstationData.size()];
			latitude = new String[allstationData.size()];
			longitude = new String[allstationData.size()];
			veda = new String[allstationData.size()];
			company = new String[allstationData.size()];
			display_desc = new String[allstationData.size()];

			for (int i = 0; i < allstationData.size(); i++) {
				id[i] = allstationData.get(i).get("id");
				title[i] = allstationData.get(i).get("title");
				highway[i] = allstationData.get(i).get("highway");
				exit[i] = allstationData.get(i).get("exit");
				latitude[i] = allstationData.get(i).get("latitude");
				longitude[i] = allstationData.get(i).get("longitude");
				veda[i] = allstationData.get(i).get("veda");
				company[i] = allstationData.get(i).get("company");
				// Reads the map key "dispaly_desc", the key Database.getAllstationData uses for
				// the display_desc column.
				display_desc[i] = allstationData.get(i).get("dispaly_desc");
			}

			adapter = new LazyAdapter(this, title, highway, exit,
					currentLatitude, currentLongitude, latitude, longitude);
			list.setAdapter(adapter);
			btn_map.setVisibility(View.VISIBLE);
		}

		else {
			Toast.makeText(CompanyStationListActivity.this,
					"Suche ergab kein Ergebnis,bitte \n Suchkriterirn neu auswählen",
					Toast.LENGTH_SHORT).show();
		}

		// Set again on every load; the listener reads the fields at click time, so position
		// indexes the arrays of the latest load.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// A flag of "0" means the station has no detail page; any other value opens
				// DetailviewActivity with the station id when online.
				if (!display_desc[position].equals("0")) {
					if (ic.isonline(CompanyStationListActivity.this)) {

						Intent i = new Intent(CompanyStationListActivity.this,
								DetailviewActivity.class);
						Bundle b = new Bundle();
						b.putString("id", id[position]);
						i.putExtras(b);
						startActivity(i);

					} else {
						Toast.makeText(CompanyStationListActivity.this,
								"Verbindung zum Server fehlgeschlagen!",
								Toast.LENGTH_SHORT).show();
					}
				}

				else {
					Toast.makeText(CompanyStationListActivity.this,
							"Keine Detailinformationen vorhanden",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate; no Database call may follow.
		db.closeDb();
	}

}
