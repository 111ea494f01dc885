package de.rennovia.autorast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of Database that the station, search and start jobs rest on, against the stand-in server. */
public class DatabaseTest extends AppTest {

	Database db;

	@Before
	public void loadAllStations() {
		db = new Database(context());
		db.createTable();
		db.insertAllstations(context().getString(R.string.Url), pairs("autohofjson"));
	}

	@After
	public void close() {
		db.closeDb();
	}

	static List<String> rows(List<Map<String, String>> rows, String... keys) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> r : rows) {
			StringBuilder s = new StringBuilder();
			for (String k : keys) {
				s.append(s.length() == 0 ? "" : "/").append(r.get(k));
			}
			out.add(s.toString());
		}
		return out;
	}

	// insertAllstations fills stations and companies; the filters and the highway-then-exit order.
	@Test
	public void loadedStationsFilterAndSort() {
		assertEquals(asList("A2/52", "A2/62", "A3/76", "A7/41", "A7/45", "A7/84", "A7/90", "A7/97", "A9/39", "A9/57",
				"A10/11"), rows(db.getAllstationData("all", null), "highway", "exit"));
		assertEquals(asList("Autohof Lehrte", "Autohof Homberg (Efze)", "Autohof Ludwigsfelde"),
				rows(db.getAllstationData("other", null), "title"));
		assertEquals(asList("9", "10", "1", "2", "4", "5", "6", "7"), rows(db.getAllstationData("veda", null), "id"));
		assertEquals(asList("10", "4"), rows(db.getAllstationData("company", "3"), "id"));
		assertEquals(asList("1/Heide Autohof Betriebe GmbH", "2/Frankenring Truckstops KG", "3/Mittelland Autohof AG"),
				rows(db.getCompanyData(), "id", "name"));
		assertEquals(asList("A2", "A3", "A7", "A9", "A10"), rows(db.getHighwayData(), "highway"));
	}

	// insertRouteAllstations adds a station to the loaded ones; exits sort as integers (5 before 41).
	@Test
	public void routeStationIsAddedInExitOrder() throws Exception {
		db.insertRouteAllstations(new JSONObject().put("id", "12").put("title", "Autohof Test").put("veda", "0")
				.put("adblue", "0").put("autobahn", "A7").put("ausfahrt", "5").put("latitude", "53.5")
				.put("longitude", "9.9").put("company", "0").put("display_desc", "1"));
		List<String> all = rows(db.getAllstationData("all", null), "id", "highway", "exit");
		assertEquals(12, all.size());
		assertEquals(asList("10/A3/76", "12/A7/5", "1/A7/41"), all.subList(2, 5));
	}

	// insertAllCompany replaces the companies and empties the stations; insertAllService replaces services.
	@Test
	public void companiesAndServicesAreReplaced() throws Exception {
		db.insertAllCompany(new JSONArray().put(new JSONObject().put("id", "7").put("name", "Neue Betreiber GmbH")
				.put("published", "1").put("logo", "company7.png")));
		assertEquals(asList("7/Neue Betreiber GmbH/company7.png"), rows(db.getCompanyData(), "id", "name", "image"));
		assertEquals(0, db.getAllstationData("all", null).size());

		db.insertAllService(context().getString(R.string.Url), pairs("servicejson"));
		db.insertAllService(context().getString(R.string.Url), pairs("servicejson"));
		assertEquals(asList("1/Dusche", "2/Restaurant", "3/WLAN", "4/Tankstelle", "5/AdBlue", "6/Werkstatt"),
				rows(db.getServiceData(), "id", "name"));
	}
}
