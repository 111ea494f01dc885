/*
 * Keeps station, company and service records from the server in SQLite and reads them back as
 * lists of string maps. The loaders fetch JSON through Rennovia.getAllstationData, look up most
 * JSON field names in string resources and insert each row with bound parameters. The readers run
 * a raw query and copy every row into a new HashMap under fixed keys. createTable must run before
 * any insert or query on a new database file, and closeDb must come last, since every method uses
 * the one connection opened in the constructor.
 */
package de.rennovia.autorast;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the local SQLite database "Rennovia" with station, company and service tables. The bulk
 * insert methods clear their tables first, so each table holds only the latest load.
 */
public class Database {

	SQLiteDatabase rennoviaDB;
	Rennovia rennovia = new Rennovia();
	DistanceCalculator distanceCal = new DistanceCalculator();

	Context context;

	String DATABASE_NAME = "Rennovia";
	String ALLSTATION_TABLE_NAME = "allstations";
	String COMPANY_TABLE_NAME = "companies";
	String SERVICE_TABLE_NAME = "services";

	/**
	 * openOrCreateDatabase makes the file if it is missing but creates no tables; that is done by
	 * createTable.
	 */
	public Database(Context c) {
		this.context = c;
		rennoviaDB = c.openOrCreateDatabase(DATABASE_NAME,
                Context.MODE_PRIVATE, null);
	}

	public void closeDb() {
		rennoviaDB.close();

	}

	public void createTable() {

		// IF NOT EXISTS lets this run on every start without error; a table that already exists
		// keeps its old columns.
		rennoviaDB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ ALLSTATION_TABLE_NAME
				+ " (id integer PRIMARY KEY,title text,veda text,adblue text,highway text,exit text,latitude text,longitude text,company integer,distance float,display_desc text);");
		rennoviaDB
				.execSQL("CREATE TABLE IF NOT EXISTS  "
						+ COMPANY_TABLE_NAME
						+ "(id text,name text,published text, image text);");
		rennoviaDB
				.execSQL("CREATE TABLE IF NOT EXISTS  "
						+ SERVICE_TABLE_NAME
						+ "(serviceTitle text,serviceImage text,serviceID text);");
	}

	/**
	 * Deletes all stations and companies before fetching, so if parsing stops partway the rows
	 * inserted before the failure stay and the rest are missing. The response must be a JSON
	 * object with a "stations" and a "companies" array.
	 */
	public void insertAllstations(String url,
			ArrayList<NameValuePair> nameValuePairs) {

		if (rennoviaDB != null) {
			rennoviaDB.execSQL("DELETE FROM " + ALLSTATION_TABLE_NAME);
			rennoviaDB.execSQL("DELETE FROM " + COMPANY_TABLE_NAME);
		}

		try {
			// getting station and company json arrays from server
			JSONObject jsonObject = new JSONObject(rennovia.getAllstationData(
					url, nameValuePairs));
			JSONArray station_jsonarray = jsonObject.getJSONArray("stations");

			// looping to extract stations from station_jsonarray
			for (int i = 0; i < station_jsonarray.length(); i++) {
				Log.i("stationid", ""
						+ station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_id)));

				// id is the primary key, so each station id may appear once per load. Station id
				// and company are parsed with Integer.parseInt; a NumberFormatException is not one
				// of the caught exceptions and reaches the caller.
				rennoviaDB.execSQL("INSERT INTO "
						+ ALLSTATION_TABLE_NAME
						+ " (id,title,veda,adblue,highway,exit,latitude,longitude,company,display_desc) VALUES (?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
						Integer.parseInt(station_jsonarray.getJSONObject(i)
								.getString(
										context.getResources().getString(
												R.string.station_id))),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_title)),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_veda)),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_adblue)),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_autobahn)),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_autobahn_ausfahrt)),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_latitude)),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_longitude)),
						Integer.parseInt(station_jsonarray
								.getJSONObject(i)
								.getString(
										context.getResources().getString(
												R.string.station_company))),
						station_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.station_display_desc)) });
			}

			// Read only after every station is inserted, so a missing "companies" array leaves the
			// stations stored and no companies.
			JSONArray company_jsonarray = jsonObject.getJSONArray("companies");

			Log.i("station", company_jsonarray.toString());
		

			// looping to extract all companies from company_jsonarray
			for (int i = 0; i < company_jsonarray.length(); i++) {

				Log.i("stationid",
						""
								+ company_jsonarray.getJSONObject(i).getString(
										context.getResources().getString(
												R.string.station_id)));

				rennoviaDB.execSQL("INSERT INTO "
						+ COMPANY_TABLE_NAME
						+ " (id,name,published,image) VALUES (?,?,?,?)",
						new Object[] {
						company_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.company_id)),
						company_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.company_name)),
						company_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.company_published)),
						company_jsonarray.getJSONObject(i).getString(
								context.getResources().getString(
										R.string.company_logo)) });
			}
		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Adds one station without deleting anything, so a list built this way is cleared first with
	 * deleteAllStations. A station id already in the table breaks the primary key.
	 */
	public void insertRouteAllstations(JSONObject jsonobj) {

		try {
            rennoviaDB
                    .execSQL("INSERT INTO "
                            + ALLSTATION_TABLE_NAME
                            + " (id,title,veda,adblue,highway,exit,latitude,longitude,company,display_desc) VALUES (?,?,?,?,?,?,?,?,?,?)",
                            new Object[] {
                            Integer.parseInt(jsonobj.getString(context
                            .getResources().getString(R.string.station_id))),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_title)),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_veda)),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_adblue)),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_autobahn)),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_autobahn_ausfahrt)),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_latitude)),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_longitude)),
                            Integer.parseInt(jsonobj.getString(context
                            .getResources()
                            .getString(R.string.station_company))),
                            jsonobj.getString(context.getResources()
                            .getString(R.string.station_display_desc)) });
        } catch (Resources.NotFoundException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	public void deleteAllStations() {
        if (rennoviaDB != null) {
            rennoviaDB.execSQL("DELETE FROM " + ALLSTATION_TABLE_NAME);
        }
	}

	/**
	 * Clears companies and also all stations, then inserts each company. Every exception is caught
	 * and ignored, so a failure stops the loop and keeps the companies inserted up to that point.
	 */
	public void insertAllCompany(JSONArray company_jsonarray) {

        if (rennoviaDB != null) {
            rennoviaDB.execSQL("DELETE FROM " + COMPANY_TABLE_NAME);
            rennoviaDB.execSQL("DELETE FROM " + ALLSTATION_TABLE_NAME);
        }

		try {

			// looping to extract all companies from company_jsonarray
			for (int i = 0; i < company_jsonarray.length(); i++) {

                Log.i("stationid", ""
                        + company_jsonarray.getJSONObject(i).getString(
                        context.getResources().getString(
                                R.string.station_id)));

                rennoviaDB.execSQL("INSERT INTO "
                        + COMPANY_TABLE_NAME
                        + " (id,name,published,image) VALUES (?,?,?,?)",
                        new Object[] {
                        company_jsonarray.getJSONObject(i).getString(
                        context.getResources().getString(
                                R.string.company_id)),
                        company_jsonarray.getJSONObject(i).getString(
                        context.getResources().getString(
                                R.string.company_name)),
                        company_jsonarray.getJSONObject(i).getString(
                        context.getResources().getString(
                                R.string.company_published)),
                        company_jsonarray.getJSONObject(i).getString(
                        context.getResources().getString(
                                R.string.company_logo)) });
            }
        } catch (Exception e) {

        }

	}

	/**
	 * Clears only the services table. The response must be a top-level JSON array, and its field
	 * names "app_name", "logo" and "id" are fixed here instead of read from resources.
	 */
	public void insertAllService(String url,
			ArrayList<NameValuePair> nameValuePairs) {

		if (rennoviaDB != null) {
			rennoviaDB.execSQL("DELETE FROM " + SERVICE_TABLE_NAME);
		}

		try {
			// getting service json array from server
			JSONArray service_array = new JSONArray(
					rennovia.getAllstationData(url, nameValuePairs));
			Log.i("station", service_array.toString());

			// looping to extract services from service_array
			for (int i = 0; i < service_array.length(); i++) {

				Log.i("stationid",
						""
								+ service_array.getJSONObject(i).getString(
										context.getResources().getString(
												R.string.station_id)));

				rennoviaDB
						.execSQL("INSERT INTO "
								+ SERVICE_TABLE_NAME
								+ " (serviceTitle,serviceImage,serviceID) VALUES (?,?,?)",
								new Object[] {
								service_array.getJSONObject(i).getString(
										"app_name"),
								service_array.getJSONObject(i).getString(
										"logo"),
								service_array.getJSONObject(i).getString(
										"id") });
			}
		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	// get sqlite data
	public List<Map<String, String>> getAllstationData(String station,
			String companyId) {

		String query = null;
		String[] args = null;

		// Only the selectors "all", "veda", "other" and "company" build a query; companyId is used
		// by "company" alone.
		if (station.equals("all")) {
			// Sorts by the first letter of highway, then by the number in characters 2 to 5, then
			// by exit as a number. Example: "A7" comes before "A10", where plain text order would
			// put "A10" first.
			query = "select * from "
					+ ALLSTATION_TABLE_NAME
					+ " ORDER BY SUBSTR(highway,1,1), CAST( SUBSTR(highway,2,4) AS INTEGER), CAST(exit AS INTEGER) ASC";
		}

		else if (station.equals("veda")) {
			// veda is stored as text, so the filter compares against the string '1'.
			query = "select * from "
					+ ALLSTATION_TABLE_NAME
					+ " where veda='1' ORDER BY SUBSTR(highway,1,1), CAST( SUBSTR(highway,2,4) AS INTEGER), CAST(exit AS INTEGER) ASC";
		}

		else if (station.equals("other")) {
			query = "select * from "
					+ ALLSTATION_TABLE_NAME
					+ " where veda='0' ORDER BY SUBSTR(highway,1,1), CAST( SUBSTR(highway,2,4) AS INTEGER), CAST(exit AS INTEGER) ASC";
		} else if (station.equals("company")) {
			// company has integer affinity, so a bound text id such as "5" is compared as the
			// number 5.
			query = "select * from "
					+ ALLSTATION_TABLE_NAME
					+ " WHERE company = ?"
					+ " ORDER BY SUBSTR(highway,1,1), CAST( SUBSTR(highway,2,4) AS INTEGER), CAST(exit AS INTEGER) ASC";
			args = new String[] { companyId };
		}

		// With no matching rows the method returns an empty list, never null.
		List<Map<String, String>> allstationData = new ArrayList<Map<String, String>>();
		Cursor c = rennoviaDB.rawQuery(query, args);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Map<String, String> group = new HashMap<String, String>();

					// The integer id is turned back into a string so every map value is a String.
					group.put("id", Integer.toString(c.getInt(c
							.getColumnIndex("id"))));
					group.put("title", c.getString(c.getColumnIndex("title")));
					group.put("highway",
							c.getString(c.getColumnIndex("highway")));
					group.put("exit", c.getString(c.getColumnIndex("exit")));
					group.put("latitude",
							c.getString(c.getColumnIndex("latitude")));
					group.put("longitude",
							c.getString(c.getColumnIndex("longitude")));
					group.put("company",
							c.getString(c.getColumnIndex("company")));
					group.put("veda", c.getString(c.getColumnIndex("veda")));
					// The key is "dispaly_desc", and callers must read it with this spelling.
					group.put("dispaly_desc",
							c.getString(c.getColumnIndex("display_desc")));

					allstationData.add(group);

				} while (c.moveToNext());
			}
		}
        c.close();
		return allstationData;

	}

	// get company records
	public List<Map<String, String>> getCompanyData() {

		// No ORDER BY, so rows come in whatever order SQLite returns; the published column is not
		// copied into the maps.
		String query = "select * from " + COMPANY_TABLE_NAME;
		List<Map<String, String>> companyData = new ArrayList<Map<String, String>>();
		Cursor c = rennoviaDB.rawQuery(query, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Map<String, String> group = new HashMap<String, String>();

					group.put("id", c.getString(c.getColumnIndex("id")));
					group.put("name", c.getString(c.getColumnIndex("name")));
					group.put("image", c.getString(c.getColumnIndex("image")));

					companyData.add(group);

				} while (c.moveToNext());
			}
		}
        c.close();
		return companyData;

	}

	// get service records
	public List<Map<String, String>> getServiceData() {

		String query = "select * from " + SERVICE_TABLE_NAME;
		List<Map<String, String>> serviceData = new ArrayList<Map<String, String>>();
		Cursor c = rennoviaDB.rawQuery(query, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Map<String, String> group = new HashMap<String, String>();

					// The service columns are put under the same keys, id, name and image, that
					// getCompanyData uses.
					group.put("id", c.getString(c.getColumnIndex("serviceID")));
					group.put("name",
							c.getString(c.getColumnIndex("serviceTitle")));
					group.put("image",
							c.getString(c.getColumnIndex("serviceImage")));

					serviceData.add(group);

				} while (c.moveToNext());
			}
		}
        c.close();
		return serviceData;

	}

	// get distinct highway records
	public List<Map<String, String>> getHighwayData() {

		// Lists each highway once, sorted by letter and then number as in getAllstationData,
		// without the exit key.
		String query = "SELECT DISTINCT(highway) FROM "
				+ ALLSTATION_TABLE_NAME
				+ " ORDER BY SUBSTR(highway,1,1), CAST( SUBSTR(highway,2,4) AS INTEGER) ASC";
		List<Map<String, String>> serviceData = new ArrayList<Map<String, String>>();
		Cursor c = rennoviaDB.rawQuery(query, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Map<String, String> group = new HashMap<String, String>();

					group.put("highway",
							c.getString(c.getColumnIndex("highway")));

					serviceData.add(group);

				} while (c.moveToNext());
			}
		}
        c.close();
		return serviceData;

	}

}
