/*
 * Runs the three station searches, by highway exit, by radius around a picked point and along a
 * route, and checks the extras each sends to AllStationActivity and the titles its Veda tab then
 * lists. Before each test the service table is created and filled from the servicejson data shown
 * in the exit search's service grid. Helpers simulate location fixes, open the tab screen and read
 * its Veda list, and pick a highway from the dialog; map screens are driven through their recorded
 * markers and listeners. Picked points pass back to the searching screen through the "Rennovia"
 * preferences.
 */
package de.rennovia.autorast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Exit, radial and route search, each ending in the tab screen's Veda list. */
public class SearchTest extends AppTest {

	/**
	 * Runs before each test: creates the table, inserts the service list under the server URL
	 * string, then closes this connection.
	 */
	@Before
	public void services() {
		Database db = new Database(context());
		db.createTable();
		db.insertAllService(context().getString(R.string.Url), pairs("servicejson"));
		db.closeDb();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("Rennovia", 0);
	}

	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Stamps the fix with the current time so it reads as fresh.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static void locate(Activity a, Location l) {
		// Delivers the fix to the listeners the activity registered with its LocationManager.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Opens the tab screen with the search's extras; returns the titles its Veda tab lists once loaded. */
	static List<String> vedaTitles(Intent search, Location fix) {
		AllStationActivity tabs = start(AllStationActivity.class, search);
		// The tab host's current activity must be the Veda list; a fix, if given, is delivered to
		// that activity rather than the tab host.
		Activity veda = tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue(veda instanceof VedaStationListActivity);
		if (fix != null) {
			locate(veda, fix);
		}
		ListView list = veda.findViewById(R.id.listView1);
		// A non-null adapter marks the list as loaded; an empty result still passes and yields an
		// empty list.
		waitFor("Veda list", () -> list.getAdapter() != null);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText()
					.toString());
		}
		return titles;
	}

	static ExitSearchActivity exitSearchWith(String highway) {
		ExitSearchActivity a = start(ExitSearchActivity.class, new Intent());
		// The highway list loads behind a progress dialog; the button is clicked only once it has
		// closed.
		waitFor("highways", () -> !a.mProgressDialog.isShowing());
		a.findViewById(R.id.btn_highway).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks the item by its text, not its position, so the test holds whatever order the
		// server lists highways in.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(highway));
		return a;
	}

	static int border(GridView grid) {
		// The first cell's service image background shows whether that service is selected.
		return shadowOf(grid.getChildAt(0).findViewById(R.id.img_service).getBackground()).getCreatedFromResId();
	}

	// Highway from the server's list + a toggled service → exitpointjson search → Veda list.
	@Test
	public void exitSearchListsStationsOfHighwayAndServices() {
		ExitSearchActivity a = exitSearchWith("A7");
		assertEquals("A7", ((TextView) a.findViewById(R.id.btn_highway)).getText().toString());
		GridView grid = a.findViewById(R.id.grid_service);
		View cell = grid.getChildAt(0);
		// Three taps on the same cell toggle it on, off and on again, so service "1" ends selected
		// for the search.
		grid.performItemClick(cell, 0, 0);
		assertEquals(R.drawable.selected_image_border, border(grid));
		grid.performItemClick(cell, 0, 0);
		assertEquals(R.drawable.select_image_border, border(grid));
		grid.performItemClick(cell, 0, 0);

		a.findViewById(R.id.btn_search).performClick();
		Intent search = next(a);
		assertEquals(AllStationActivity.class.getName(), search.getComponent().getClassName());
		Bundle b = search.getExtras();
		assertEquals("exitpointjson", b.getString("view"));
		assertEquals("A7", b.getString("highway"));
		assertEquals("1", b.getString("service"));
		assertEquals(Arrays.asList("Autohof Evendorf", "Autohof Soltau-Ost", "Autohof Hünfeld", "Autohof Volkers"),
				vedaTitles(search, fix(50.55, 9.68)));
	}

	// A long-pressed point near Fulda and a 25 km radius → radialjson search → Veda list.
	@Test
	public void radialSearchListsStationsAroundPickedPoint() {
		// Built with a controller so the same instance can later be paused and resumed, which
		// makes it read back the picked point.
		ActivityController<RadialSearchActivity> radial = Robolectric.buildActivity(RadialSearchActivity.class)
				.setup();
		RadialSearchActivity a = radial.get();
		a.findViewById(R.id.btn_selectlocation).performClick();
		Intent select = next(a);
		assertEquals(SelectLoactionActivity.class.getName(), select.getComponent().getClassName());

		SelectLoactionActivity sel = start(SelectLoactionActivity.class, select);
		sel.map.longClickListener.onMapLongClick(new LatLng(52.0, 10.0));
		// A second long press replaces the first marker; only the latest point is kept.
		sel.map.longClickListener.onMapLongClick(new LatLng(50.55, 9.68));
		assertEquals(1, sel.map.markers.size());
		assertEquals(50.55, sel.map.markers.get(0).getPosition().latitude, 1e-9);
		sel.findViewById(R.id.btn_done).performClick();
		assertTrue(sel.isFinishing());
		assertEquals("50.55", prefs().getString("selectLatitude", null));
		assertEquals("9.68", prefs().getString("selectLongitude", null));

		// Pausing and resuming the same screen picks up the stored point and shows its place name.
		radial.pause().resume();
		assertEquals("Fulda", ((TextView) a.findViewById(R.id.btn_selectlocation)).getText().toString());
		((SeekBar) a.findViewById(R.id.seek_distance)).setProgress(15);
		// Progress 15 is shown as "25" and sent as radius "25".
		assertEquals("25", ((TextView) a.findViewById(R.id.txt_distance)).getText().toString());
		a.findViewById(R.id.btn_search).performClick();
		Intent search = next(a);
		Bundle b = search.getExtras();
		assertEquals("radialjson", b.getString("view"));
		assertEquals("50.55", b.getString("select_latitude"));
		assertEquals("9.68", b.getString("select_longitude"));
		assertEquals("25", b.getString("radius"));
		// Volkers lies 29 km from the point, Hünfeld 13 km.
		assertEquals(Arrays.asList("Autohof Hünfeld"), vedaTitles(search, null));

		// a device without a geocoder backend shows the point as its coordinates
		NetGeocoder.absent = true;
		// With NetGeocoder absent, resuming shows the point as "lat,lng" and leaves no progress
		// dialog open.
		radial.pause().resume();
		assertEquals("50.55,9.68", ((TextView) a.findViewById(R.id.btn_selectlocation)).getText().toString());
		assertFalse(a.mProgressDialog.isShowing());
	}

	// The first location fix is marked on the map and "Fertig" stores it.
	@Test
	public void myLocationStoresFirstFix() {
		MyLoactionActivity a = start(MyLoactionActivity.class, new Intent());
		locate(a, fix(50.5558, 9.6808));
		// The first fix must produce exactly one marker, at its position.
		waitFor("marker", () -> a.map.markers.size() == 1);
		assertEquals(9.6808, a.map.markers.get(0).getPosition().longitude, 1e-9);
		a.findViewById(R.id.btn_done).performClick();
		assertTrue(a.isFinishing());
		assertEquals("50.5558", prefs().getString("selectLatitude", null));
		assertEquals("9.6808", prefs().getString("selectLongitude", null));
	}

	// Rules: with GPS off the network fix is taken; a screen left before a fix stops asking for one
	@Test
	public void myLocationUsesNetworkAndStopsWhenLeft() {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// GPS off and network on: the screen must still get its fix from the network provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<MyLoactionActivity> left = Robolectric.buildActivity(MyLoactionActivity.class).setup();
		left.pause().stop().destroy();
		// Stricter than a single listener check: after destroying the screen, no listener at all
		// stays registered.
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());

		MyLoactionActivity a = start(MyLoactionActivity.class, new Intent());
		Location net = fix(50.5558, 9.6808);
		net.setProvider(LocationManager.NETWORK_PROVIDER);
		locate(a, net);
		waitFor("marker", () -> a.map.markers.size() == 1);
		a.findViewById(R.id.btn_done).performClick();
		assertEquals("50.5558", prefs().getString("selectLatitude", null));
	}

	static Intent routeSearch(RouteSearchActivity a, String from, String to) {
		((EditText) a.findViewById(R.id.edt_startPoint)).setText(from);
		((EditText) a.findViewById(R.id.edt_destination)).setText(to);
		a.findViewById(R.id.btn_searchroute).performClick();
		return next(a);
	}

	// The 1000 m rule: Kassel → Würzburg keeps only the stations near the route.
	@Test
	public void routeSearchKeepsStationsNearTheRoute() {
		RouteSearchActivity a = start(RouteSearchActivity.class, new Intent());
		Intent search = routeSearch(a, "Kassel", "Würzburg");
		Bundle b = search.getExtras();
		assertEquals("routejson", b.getString("view"));
		// ",Germany" is appended to each plain town name before it is sent.
		assertEquals("Kassel,Germany", b.getString("source"));
		assertEquals("Würzburg,Germany", b.getString("destination"));

		// The server's answer includes more stations, but only the two near the route reach the
		// list.
		assertEquals(Arrays.asList("Autohof Hünfeld", "Autohof Volkers"), vedaTitles(search, null));
		// NetGeocoder.onMain must still be false after the search.
		assertFalse(NetGeocoder.onMain);
		Database db = new Database(context());
		List<String> stored = new ArrayList<String>();
		// The database holds only the kept stations as well, read with the "all" filter.
		for (Map<String, String> s : db.getAllstationData("all", "")) {
			stored.add(s.get("title"));
		}
		db.closeDb();
		// Homberg (Efze) is on the server's answer but 10.7 km off the route.
		assertEquals(Arrays.asList("Autohof Hünfeld", "Autohof Volkers"), stored);
		// Both sent strings are also saved to the preferences.
		assertEquals("Kassel,Germany", prefs().getString("source", null));
		assertEquals("Würzburg,Germany", prefs().getString("destination", null));
	}

	// Route search rules: empty field message, no second ",Germany", "Mein Standort" without suffix.
	@Test
	public void routeSearchFieldRules() {
		RouteSearchActivity a = start(RouteSearchActivity.class, new Intent());
		// An empty destination is refused with a toast and opens nothing.
		assertNull(routeSearch(a, "Kassel", ""));
		assertEquals("Bitte füllen sie alle daten", toast());

		// A source already ending in ", Germany" is sent unchanged, space included, while the
		// plain destination still gets the suffix.
		Bundle b = routeSearch(a, "Kassel, Germany", "Würzburg").getExtras();
		assertEquals("Kassel, Germany", b.getString("source"));
		assertEquals("Würzburg,Germany", b.getString("destination"));

		// The start-point button fills "Mein Standort", which is sent without suffix; the stations
		// then come from a fix at Kassel.
		a.findViewById(R.id.btn_startpoint).performClick();
		assertEquals("Mein Standort", ((EditText) a.findViewById(R.id.edt_startPoint)).getText().toString());
		a.findViewById(R.id.btn_searchroute).performClick();
		Intent mine = next(a);
		b = mine.getExtras();
		assertEquals("Mein Standort", b.getString("source"));
		assertEquals("Würzburg,Germany", b.getString("destination"));
		assertEquals(Arrays.asList("Autohof Hünfeld", "Autohof Volkers"), vedaTitles(mine, fix(51.3127, 9.4797)));
		assertFalse(NetGeocoder.onMain);
	}

	// Offline, each search button says the server can't be reached and opens nothing.
	@Test
	public void offlineSearchButtonsShowConnectionError() {
		// All three screens open while online, so the exit search has its highway list; only then
		// is connectivity cut.
		ExitSearchActivity exit = exitSearchWith("A7");
		RadialSearchActivity radial = start(RadialSearchActivity.class, new Intent());
		RouteSearchActivity route = start(RouteSearchActivity.class, new Intent());
		offline();
		for (Activity a : new Activity[] { exit, radial }) {
			// Resetting the toasts makes each check see only this button's toast.
			ShadowToast.reset();
			a.findViewById(R.id.btn_search).performClick();
			assertEquals("Verbindung zum Server fehlgeschlagen!", toast());
			assertNull(next(a));
		}
		ShadowToast.reset();
		// The route search is checked through its own button, whose helper returns null when
		// nothing opened.
		assertNull(routeSearch(route, "Kassel", "Würzburg"));
		assertEquals("Verbindung zum Server fehlgeschlagen!", toast());
	}
}
