/*
 * Drives the station screens under Robolectric: the tabbed all-stations screen, its tabs and row
 * clicks, the operator picker, the map with its balloons, the station detail with its More pages,
 * and the detail map. Helpers open each screen the way the tests need it. tabs() creates the
 * table, starts AllStationActivity with the intent from allStations(), feeds one GPS fix to the
 * current tab and waits for its list adapter. rows() turns a list into "title highway" strings, so
 * a tab can be compared with fixed lists such as VEDA. marker() returns the single marker a detail
 * map adds to GoogleMap's public markers list.
 */
package de.rennovia.autorast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Station lists (tabs), station map, station detail, more info, station on the map. */
public class StationTest extends AppTest {

	/**
	 * These are the expected Veda tab rows in list order, each a title and its highway text joined
	 * as rows() joins them. The map test also needs one marker per entry, so 8 in all.
	 */
	static final List<String> VEDA = Arrays.asList("Autohof Helmstedt A2/62", "Autohof Geiselwind A3/76",
			"Autohof Evendorf A7/41", "Autohof Soltau-Ost A7/45", "Autohof Hünfeld A7/90", "Autohof Volkers A7/97",
			"Autohof Himmelkron A9/39", "Autohof Greding A9/57");

	/**
	 * The preference file is named Rennovia and opened in mode 0 (MODE_PRIVATE). The tests seed
	 * and check firsttime, companyName, currentLatitude and companyId through it.
	 */
	static SharedPreferences prefs() {
		return context().getSharedPreferences("Rennovia", 0);
	}

	/** Home's all-stations button (its extras and prefs), then a first location fix at Fulda. */
	static AllStationActivity tabs() {
		new Database(context()).createTable();
		AllStationActivity tabs = start(AllStationActivity.class, allStations());
		// The fix goes to the tab's own activity, the current one in the LocalActivityManager,
		// because that activity registers the location listener (see veda.locListener in the
		// old-table test).
		locate(tabs.getLocalActivityManager().getCurrentActivity());
		// Waiting on the adapter instead of a fixed delay ties the test to the load finishing
		// rather than to how long it takes.
		waitFor("the veda list", () -> list(tabs).getAdapter() != null);
		return tabs;
	}

	static Intent allStations() {
		// firsttime true is the first-run state; the first test expects it to be false once the
		// Veda tab has loaded. Company and current position start empty.
		prefs().edit().putBoolean("firsttime", true).putString("companyName", "").putString("currentLatitude", "")
				.putString("currentLogitude", "").commit();
		// pageid "2" and view "autohofjson" go with the all-stations request. Every other search
		// extra is put in as an empty string, so getStringExtra on the receiving side gives "" and
		// not null.
		Intent i = new Intent().putExtra("pageid", "2").putExtra("view", "autohofjson");
		for (String k : new String[] { "highway", "service", "select_latitude", "select_longitude", "radius", "source",
				"destination" }) {
			i.putExtra(k, "");
		}
		return i;
	}

	static LocationManager locations(Activity veda) {
		return (LocationManager) veda.getSystemService(Context.LOCATION_SERVICE);
	}

	static void locate(Activity veda) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.5558);
		fix.setLongitude(9.6808);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation passes the fix only to listeners already registered with this
		// LocationManager, so the screen must have asked for updates before locate is called.
		shadowOf(locations(veda)).simulateLocation(fix);
	}

	static ListView list(AllStationActivity tabs) {
		// listView1 is looked up in whichever tab activity is current, so after setCurrentTab the
		// same call returns the new tab's list.
		return (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh through the adapter with no view to recycle, so rows
			// that are off screen are read as well. An entry is the title, a space and the
			// highway, for example "Autohof Hünfeld A7/90".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.txt_title) + " " + text(row, R.id.txt_highway));
		}
		return rows;
	}

	static DetailviewActivity detail(String id) {
		DetailviewActivity d = start(DetailviewActivity.class, new Intent().putExtra("id", id));
		// The helper returns once the detail WebView has had HTML loaded through
		// loadDataWithBaseURL; the tests then read that HTML through the shadow.
		waitFor("the details", () -> shadowOf((WebView) d.findViewById(R.id.detail_webview))
				.getLastLoadDataWithBaseURL() != null);
		return d;
	}

	// The Veda tab fills the DB on first run; rows, distances, row clicks; All and Other tabs.
	@Test
	public void vedaTabLoadsTheStationsAndTabsFilterThem() {
		AllStationActivity tabs = tabs();
		// firsttime turning false marks the finished first-run load. The table then holds 11
		// stations, while the Veda tab lists only the 8 in VEDA.
		assertFalse(prefs().getBoolean("firsttime", true));
		Database db = new Database(context());
		assertEquals(11, db.getAllstationData("all", "").size());
		db.closeDb();
		ListView veda = list(tabs);
		assertEquals(VEDA, rows(veda));
		// Row 4 is Autohof Hünfeld. Its distance text is filled in later, so the test waits for
		// the " km" ending instead of checking a fixed value.
		TextView distance = (TextView) veda.getAdapter().getView(4, null, veda).findViewById(R.id.txt_distance);
		waitFor("the distance", () -> distance.getText().toString().endsWith(" km"));

		// The item is clicked with a null view at the same position and id. Row 1 (Geiselwind) has
		// no details and gives the toast, while row 4 (Hünfeld) opens the detail with id "4".
		veda.performItemClick(null, 1, 1);
		assertEquals("Keine Detailinformationen vorhanden", toast());
		veda.performItemClick(null, 4, 4);
		Intent detail = next(tabs);
		assertEquals(DetailviewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));
		offline();
		// After offline() the same row gives the connection-failed toast instead of the detail
		// screen, so opening this row's detail depends on the server being reachable.
		veda.performItemClick(null, 4, 4);
		assertEquals("Verbindung zum Server fehlgeschlagen!", toast());

		// Tab 0 lists all 11 stations. Tab 2 lists the 3 that are not in VEDA, and 8 + 3 = 11.
		tabs.getTabHost().setCurrentTab(0);
		assertEquals(11, rows(list(tabs)).size());
		tabs.getTabHost().setCurrentTab(2);
		assertEquals(Arrays.asList("Autohof Lehrte A2/52", "Autohof Homberg (Efze) A7/84", "Autohof Ludwigsfelde A10/11"),
				rows(list(tabs)));
	}

	// Rules: a station table of an older schema ends the Veda load in the no-result toast; a
	// screen left before the first fix stops asking for one.
	@Test
	public void vedaTabOnAnOldTableOrLeftBeforeAFix() {
		// This creates an allstations table with an older five-column schema in the database
		// Rennovia before createTable runs. The no-result toast and the firsttime flag staying
		// true at the end of the test show the load failing on it.
		SQLiteDatabase old = context().openOrCreateDatabase("Rennovia", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE allstations (id integer PRIMARY KEY,title text,veda text,highway text,exit text)");
		old.close();
		new Database(context()).createTable();
		// The screen is built with buildActivity instead of start, so the test holds the
		// controller and drives pause, stop and destroy itself. No fix is ever sent, so the screen
		// is left before its first one.
		ActivityController<AllStationActivity> left = Robolectric.buildActivity(AllStationActivity.class,
				allStations()).setup();
		VedaStationListActivity veda = (VedaStationListActivity) left.get().getLocalActivityManager()
				.getCurrentActivity();
		// The listener must be registered while the screen waits for a fix and removed by destroy.
		// Otherwise the LocationManager would keep a listener belonging to a finished activity.
		assertTrue(shadowOf(locations(veda)).getRequestLocationUpdateListeners().contains(veda.locListener));
		left.pause().stop().destroy();
		assertFalse(shadowOf(locations(veda)).getRequestLocationUpdateListeners().contains(veda.locListener));

		// A second screen on the same old table does receive a fix. Its load ends in the no-result
		// toast, and firsttime stays true.
		locate(start(AllStationActivity.class, allStations()).getLocalActivityManager().getCurrentActivity());
		waitFor("the no-result toast", () -> toast() != null && toast().startsWith("Suche ergab kein Ergebnis"));
		assertTrue(prefs().getBoolean("firsttime", false));
	}

	// The operator tab lists the stations of the company picked in the dialog and keeps the pick.
	@Test
	public void operatorTabListsThePickedCompany() {
		AllStationActivity tabs = tabs();
		// Tab 3 is the operator tab. Clicking comapny_spinner opens an AlertDialog whose items are
		// the company names.
		tabs.getTabHost().setCurrentTab(3);
		tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.comapny_spinner).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertArrayEquals(new CharSequence[] { "Heide Autohof Betriebe GmbH", "Frankenring Truckstops KG",
				"Mittelland Autohof AG" }, shadowOf(dialog).getItems());
		// Picking item 2 (Mittelland Autohof AG) filters the list to its two stations. It also
		// stores both the name and the id "3" in prefs, which is how the pick is kept.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(Arrays.asList("Autohof Geiselwind A3/76", "Autohof Hünfeld A7/90"), rows(list(tabs)));
		assertEquals("Mittelland Autohof AG", prefs().getString("companyName", ""));
		assertEquals("3", prefs().getString("companyId", ""));
	}

	// "Karte" maps every listed station; a balloon shows the title and opens the details or the toast.
	@Test
	public void mapShowsAMarkerPerStationAndBalloonsOpenDetails() throws Exception {
		AllStationActivity tabs = tabs();
		// btn_map belongs to the tab host's own layout, not to a tab activity, so it is looked up
		// on tabs directly.
		View button = tabs.findViewById(R.id.btn_map);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = next(tabs);
		assertEquals(MapviewActivity.class.getName(), intent.getComponent().getClassName());
		MapviewActivity act = start(MapviewActivity.class, intent);
		MapView map = (MapView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// Markers may be spread over several overlays, so the sizes of all overlays are added up.
		// The total must reach VEDA.size(), which is 8, one per listed station.
		waitFor("the markers", () -> {
			int n = 0;
			for (Overlay o : map.getOverlays()) {
				n += ((CustomItemizedOverlay<?>) o).size();
			}
			return n == VEDA.size();
		});

		tap(map, "Autohof Hünfeld").performClick();
		Intent detail = next(act);
		assertEquals(DetailviewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));
		tap(map, "Autohof Geiselwind").performClick();
		assertEquals("Keine Detailinformationen vorhanden", toast());
	}

	/** Taps the item with that title and returns the balloon shown on the map with the title. */
	static View tap(MapView map, String title) throws Exception {
		// onTap(int) is declared in BalloonItemizedOverlay, so it is looked up there and opened
		// with setAccessible. Invoking it on a CustomItemizedOverlay runs the balloon code for
		// that item index.
		Method onTap = BalloonItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
		onTap.setAccessible(true);
		for (Overlay o : map.getOverlays()) {
			CustomItemizedOverlay<?> overlay = (CustomItemizedOverlay<?>) o;
			for (int i = 0; i < overlay.size(); i++) {
				// Every item in every overlay whose title matches exactly is tapped.
				if (overlay.getItem(i).getTitle().equals(title)) {
					onTap.invoke(overlay, i);
				}
			}
		}
		// The balloon is a child view of the MapView. Only a visible one showing this title
		// counts, so a balloon left over from an earlier tap on another title is skipped.
		for (int i = 0; i < map.getChildCount(); i++) {
			View balloon = map.getChildAt(i);
			if (balloon.getVisibility() == View.VISIBLE && title.equals(text(balloon, R.id.balloon_item_title))) {
				return balloon;
			}
		}
		// An AssertionError fails the test just as a failed assert does when no balloon appeared.
		throw new AssertionError("no balloon for " + title);
	}

	// The detail shows address and contact HTML, the station's images, its services and its banner.
	@Test
	public void detailShowsAddressImagesServicesAndBanner() {
		DetailviewActivity d = detail("4");
		String html = shadowOf((WebView) d.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data;
		for (String s : new String[] { "Autohof Hünfeld", "Industriestraße 12", "36088 Hünfeld", "06652 91800",
				"info@autohof-huenfeld.example" }) {
			assertTrue(s, html.contains(s));
		}
		// coverflow holds the station's 2 images and grid_service its 5 services.
		assertEquals(2, ((AdapterView<?>) d.findViewById(R.id.coverflow)).getAdapter().getCount());
		assertEquals(5, ((AdapterView<?>) d.findViewById(R.id.grid_service)).getAdapter().getCount());
		ImageView banner = (ImageView) d.findViewById(R.id.img_infoBanner);
		// The banner image arrives later, so the test waits until the ImageView holds a
		// BitmapDrawable.
		waitFor("the banner", () -> banner.getDrawable() instanceof BitmapDrawable);
	}

	// Rule: a station the server has no details for ends, after three tries, in the error
	@Test
	public void detailWithoutServerDataShowsTheError() {
		// Id 999 has no server data. Once the connection toast shows, the latest dialog must
		// already be dismissed.
		start(DetailviewActivity.class, new Intent().putExtra("id", "999"));
		waitFor("the error", () -> "Verbindung zum Server fehlgeschlagen!".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// "Mehr" lists the extra labels; a row opens its text with page id morepageid+1+row.
	@Test
	public void moreListsTheExtrasAndOpensTheirText() {
		DetailviewActivity d = detail("4");
		d.findViewById(R.id.btn_mehr).performClick();
		Intent intent = next(d);
		assertArrayEquals(new String[] { "Zusatzleistungen", "Informationen", "Öffnungszeiten", "Parkplätze", "Zahlung" },
				intent.getStringArrayExtra("label"));
		// The five labels travel as a string-array extra, and MoreListviewActivity builds one
		// table row per label.
		Activity more = start(MoreListviewActivity.class, intent);
		ViewGroup table = (ViewGroup) more.findViewById(R.id.more_listview);
		assertEquals(5, table.getChildCount());
		// Row 2 is "Öffnungszeiten". By the rule above, 1 + row gives 3, so the expected "23"
		// means morepageid is "2" and the two parts are joined as text, not added.
		table.getChildAt(2).performClick();
		Intent row = next(more);
		assertEquals(MoreDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("23", row.getStringExtra("pageid"));
		Activity page = start(MoreDetailActivity.class, row);
		// The page shows the tapped label as its title and loads that page's HTML into web_view.
		assertEquals("Öffnungszeiten", ((TextView) page.findViewById(R.id.txt_label)).getText().toString());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
				.contains("Täglich 0 - 24 Uhr"));
	}

	// The detail's "Karte" puts one marker with the operator logo (or the veda icon) on the station.
	@Test
	public void detailMapShowsTheStationMarker() {
		Database db = new Database(context());
		db.createTable();
		// The station data is stored up front because the marker icon comes from operators found
		// in the DB; operator 9, which is absent there, gets the pin.
		db.insertAllstations(context().getString(R.string.Url), pairs("autohofjson"));
		DetailviewActivity d = detail("4");
		d.findViewById(R.id.btn_karte).performClick();
		Marker m = marker(next(d));
		// LatLng.equals compares the doubles bit for bit, so the parsed station coordinates must
		// be exactly 50.67 and 9.681.
		assertEquals(new LatLng(50.67, 9.681), m.getPosition());
		assertEquals("Autohof Hünfeld", m.getTitle());
		Bitmap logo = m.getIcon().bitmap;
		assertTrue(logo.getWidth() > logo.getHeight()); // the operator's 60x40 logo, not an icon

		// A hand-built intent is enough for the map screen: title, coordinates as text, company
		// and veda. Here "50.3000" parses to 50.3.
		Marker volkers = marker(new Intent().putExtra("title", "Autohof Volkers").putExtra("latitude", "50.3000")
				.putExtra("longitude", "9.7960").putExtra("company", "0").putExtra("veda", "1"));
		assertEquals(new LatLng(50.3, 9.796), volkers.getPosition());
		Bitmap icon = volkers.getIcon().bitmap;
		assertEquals(icon.getWidth(), icon.getHeight()); // the square veda icon, not the 32x40 pin

		Bitmap pin = marker(new Intent().putExtra("title", "Autohof Neu").putExtra("latitude", "50.3000")
				.putExtra("longitude", "9.7960").putExtra("company", "9").putExtra("veda", "1")).getIcon().bitmap;
		assertTrue(pin.getWidth() < pin.getHeight()); // operator 9 is not in the DB: the pin
	}

	static Marker marker(Intent intent) {
		MapviewDetailActivity act = start(MapviewDetailActivity.class, intent);
		GoogleMap map = ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// markers receives every addMarker call, so its size is the number of markers added.
		// Exactly one is required.
		waitFor("the marker", () -> map.markers.size() > 0);
		assertEquals(1, map.markers.size());
		return map.markers.get(0);
	}
}
