/*
 * Exercises the POI flow: the category list and its offline cache, a category's places sorted by
 * distance and filtered, a place's detail with its map and route, and route planning from chosen
 * categories to places along the route on a list and a map. Helpers build the intents each screen
 * expects, store the position as string preferences, read adapter rows by building each row view,
 * and fetch the map fragment's GoogleMap, whose recorded markers, polylines and listeners the
 * tests inspect. Expected places and distances come from the server's test data, and waitFor
 * covers the asynchronous loads.
 */
package de.rennovia.autorast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** POI categories, places of a category, place detail and maps, route planning. */
public class PoiTest extends AppTest {

	/**
	 * Used both as the stored position and as the expected route start; route checks compare
	 * against it within 1e-4 degrees.
	 */
	static final double KASSEL_LAT = 51.3127, KASSEL_LNG = 9.4797;

	static SharedPreferences prefs() {
		return context().getSharedPreferences("Rennovia", 0);
	}

	/**
	 * Stores coordinates as strings, the form the screens read back; "" + 51.3127 gives "51.3127".
	 * The currentLogitude key is the name the app reads, so it must stay as written.
	 */
	static void position(double lat, double lng) {
		prefs().edit().putString("currentLatitude", "" + lat).putString("currentLogitude", "" + lng).commit();
	}

	/** The text of view textId in each row the list's adapter shows. */
	static List<String> rows(Activity a, int listId, int textId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return out;
	}

	static View row(Activity a, int listId, int i) {
		ListView lv = (ListView) a.findViewById(listId);
		View v = lv.getAdapter().getView(i, null, lv);
		// Goes through the ListView so its item click listener runs with position and id both i,
		// as a tap would; the built row is returned to callers.
		lv.performItemClick(v, i, i);
		return v;
	}

	static Intent poiPlaces(String title, String code) {
		// Supplies the title and category code plus empty logo URLs.
		return new Intent(context(), PoiPlaceListActivity.class).putExtra("place_title", title)
				.putExtra("place_poi_code", code).putExtra("poi_place_logo", "").putExtra("poi_large_logo", "");
	}

	static Intent detail(String id, String lat, String lng, String name) {
		// Coordinates go in as strings, the same four-decimal form the place list itself sends, as
		// placesSortedFilteredAndOpened checks.
		return new Intent(context(), PoiPlaceDetailActivity.class).putExtra("poi_placeid", id)
				.putExtra("poi_lat", lat).putExtra("poi_lng", lng).putExtra("place_name", name);
	}

	static Intent routeList(String codes, String from, String to) {
		// Category codes are a comma-separated list such as "1,2", the form route planning
		// produces.
		return new Intent(context(), PoiRoutePlanningList.class).putExtra("poi_code", codes)
				.putExtra("source_place", from).putExtra("destination_place", to);
	}

	static POIMainActivity categories() {
		POIMainActivity a = start(POIMainActivity.class, null);
		// Three rows is the size of the server's category list, so reaching it means the download
		// and the adapter are done.
		waitFor("categories", () -> ((ListView) a.findViewById(R.id.poi_listview)).getAdapter().getCount() == 3);
		return a;
	}

	static List<String> categoryRows(Activity a, int listId) {
		return rows(a, listId, R.id.poi_list_category_text);
	}

	static GoogleMap map(Activity a, int fragmentId) {
		// The returned GoogleMap keeps markers and polylines lists recording what the screen drew.
		return ((MapFragment) a.getFragmentManager().findFragmentById(fragmentId)).getMap();
	}

	static void assertAt(double lat, double lng, LatLng p) {
		// 1e-4 degrees, about 11 m of latitude, absorbs rounding when coordinates travel as
		// strings.
		assertEquals(lat, p.latitude, 1e-4);
		assertEquals(lng, p.longitude, 1e-4);
	}

	// Categories from the server, cached, first location fix saved, row and route button open their screens
	@Test
	public void categoriesFromServerCachedWithLocation() throws Exception {
		POIMainActivity a = categories();
		assertEquals(Arrays.asList("Tankstellen", "Rastanlagen", "Werkstätten"), categoryRows(a, R.id.poi_listview));
		// The raw server JSON is cached under list_of_poi; reading index 2 shows the cache keeps
		// the server's order.
		assertEquals("Werkstätten", new JSONObject(prefs().getString("list_of_poi", "")).getJSONArray("getpoilist")
				.getJSONObject(2).getString("title"));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.55);
		fix.setLongitude(9.68);
		fix.setTime(System.currentTimeMillis());
		// Feeds the fix through Robolectric's LocationManager shadow to the listener the screen
		// registered.
		shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Waits for the longitude key as the sign the fix was handled; both stored values are then
		// checked.
		waitFor("saved fix", () -> prefs().contains("currentLogitude"));
		assertEquals("50.55", prefs().getString("currentLatitude", ""));
		assertEquals("9.68", prefs().getString("currentLogitude", ""));

		// Tapping row 1, Rastanlagen, passes its code "2" and both of its logo URLs to the place
		// list.
		row(a, R.id.poi_listview, 1);
		Intent places = next(a);
		assertEquals(PoiPlaceListActivity.class.getName(), places.getComponent().getClassName());
		assertEquals("Rastanlagen", places.getStringExtra("place_title"));
		assertEquals("2", places.getStringExtra("place_poi_code"));
		assertTrue(places.getStringExtra("poi_place_logo").endsWith("poi_rastanlage.png"));
		assertTrue(places.getStringExtra("poi_large_logo").endsWith("poi_rastanlage_200.png"));

		a.findViewById(R.id.poi_route_btn).performClick();
		assertEquals(PoiRoutePlanning.class.getName(), next(a).getComponent().getClassName());

		// a screen left before a fix stops asking for one
		ActivityController<POIMainActivity> left = Robolectric.buildActivity(POIMainActivity.class).setup();
		left.pause().stop().destroy();
		// The destroyed screen's locListener must no longer be registered with the
		// LocationManager, or it would keep receiving fixes.
		assertFalse(shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE))
				.getRequestLocationUpdateListeners().contains(left.get().locListener));
	}

	// Rule: offline the cached categories are listed; with no cache the toast says so
	@Test
	public void offlineCategoriesComeFromTheCache() {
		// Loading the categories online first fills the list_of_poi cache that the offline screen
		// then lists.
		categories();
		offline();
		POIMainActivity cached = start(POIMainActivity.class, null);
		assertEquals(Arrays.asList("Tankstellen", "Rastanlagen", "Werkstätten"), categoryRows(cached, R.id.poi_listview));

		// Clearing the preferences removes that cache, so offline there is nothing to list: a
		// toast and an empty adapter.
		prefs().edit().clear().commit();
		POIMainActivity none = start(POIMainActivity.class, null);
		assertEquals("keine Internetverbindung.", toast());
		assertEquals(0, ((ListView) none.findViewById(R.id.poi_listview)).getAdapter().getCount());
	}

	// Places by distance, case-insensitive filter, clear button, row opens the detail; offline dialog
	@Test
	public void placesSortedFilteredAndOpened() {
		// Distances in the list are measured from this stored position.
		position(KASSEL_LAT, KASSEL_LNG);
		PoiPlaceListActivity a = start(PoiPlaceListActivity.class, poiPlaces("Tankstellen", "1"));
		waitFor("places", () -> ((ListView) a.findViewById(R.id.poi_place_listview)).getAdapter().getCount() == 4);
		assertEquals("Tankstellen", ((TextView) a.findViewById(R.id.poi_place_title)).getText().toString());
		// great-circle distances from Kassel (data.json): 53.7, 82.0, 124.5, 354.9 km
		List<String> all = Arrays.asList("Tankstelle Kirchheim", "Tankstelle Fulda-Nord", "Tankstelle Garbsen",
				"Tankstelle Allershausen");
		assertEquals(all, rows(a, R.id.poi_place_listview, R.id.poi_placelist_name));
		// Accepts 53 or 54 and either decimal separator, so the check holds under two-place
		// rounding and under a German or English locale.
		assertTrue(rows(a, R.id.poi_place_listview, R.id.poi_placelist_distance).get(0).matches("5[34][.,]\\d\\d km"));

		EditText search = (EditText) a.findViewById(R.id.poiplace_search_edittext);
		// Upper-case FULDA still matching Fulda-Nord shows the filter ignores case.
		search.setText("FULDA");
		assertEquals(Arrays.asList("Tankstelle Fulda-Nord"), rows(a, R.id.poi_place_listview, R.id.poi_placelist_name));
		// Neither matching name contains "24 h", so the filter also searches place data beyond the
		// shown name.
		search.setText("24 h");
		assertEquals(Arrays.asList("Tankstelle Kirchheim", "Tankstelle Allershausen"),
				rows(a, R.id.poi_place_listview, R.id.poi_placelist_name));
		// With "a9" the first remaining row is Allershausen; its tap passes id 1003 and its
		// coordinates as four-decimal strings.
		search.setText("a9");
		row(a, R.id.poi_place_listview, 0);
		Intent detail = next(a);
		assertEquals(PoiPlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getStringExtra("poi_placeid"));
		assertEquals("48.4280", detail.getStringExtra("poi_lat"));
		assertEquals("11.6000", detail.getStringExtra("poi_lng"));
		assertEquals("Tankstelle Allershausen", detail.getStringExtra("place_name"));

		// Clearing empties the field and restores all four places in distance order.
		a.findViewById(R.id.poiplace_search_clearbtn).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(all, rows(a, R.id.poi_place_listview, R.id.poi_placelist_name));

		offline();
		start(PoiPlaceListActivity.class, poiPlaces("Tankstellen", "1"));
		// Offline, the place list reports the missing connection in a dialog, not a toast.
		assertEquals("keine Internetverbindung.", dialogMessage());
	}

	// The place's fields from the server; empty phone/fax/e-mail/web are hidden
	@Test
	public void placeDetailShowsServerFields() {
		PoiPlaceDetailActivity a = start(PoiPlaceDetailActivity.class,
				detail("1001", "50.8330", "9.5710", "Tankstelle Kirchheim"));
		// The state field is awaited as the sign the server's detail arrived; the other fields are
		// filled by then.
		waitFor("detail", () -> text(a, R.id.poidetail_state).equals("Hessen"));
		assertEquals("Tankstelle Kirchheim", text(a, R.id.poi_placedetail_placename));
		assertEquals("Hauptstraße 2", text(a, R.id.poi_placedetail_street));
		assertEquals("Tel.: 06625 91910", text(a, R.id.poidetail_phoneno));
		assertEquals("FAX: 06625 91911", text(a, R.id.poidetail_fax));
		assertEquals("info@tankstelle-kirchheim.example", text(a, R.id.poidetail_email));
		assertEquals("www.tankstelle-kirchheim.example", text(a, R.id.poidetail_website));

		PoiPlaceDetailActivity empty = start(PoiPlaceDetailActivity.class,
				detail("1002", "50.5900", "9.7100", "Tankstelle Fulda-Nord"));
		// Place 1002 has empty phone, fax, e-mail and website, so all four views are GONE instead
		// of showing a label without a value.
		waitFor("detail", () -> text(empty, R.id.poidetail_state).equals("Hessen"));
		for (int id : new int[] { R.id.poidetail_phoneno, R.id.poidetail_fax, R.id.poidetail_email, R.id.poidetail_website })
			assertEquals(View.GONE, empty.findViewById(id).getVisibility());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Map button shows the place's marker; route button draws the route from the stored position, or says location_not_found
	@Test
	public void placeDetailMapAndRoute() {
		PoiPlaceDetailActivity a = start(PoiPlaceDetailActivity.class,
				detail("2001", "50.4300", "9.7800", "Rastanlage Rhön"));
		a.findViewById(R.id.poidetail_mapbtn_layout).performClick();
		Intent mapIntent = next(a);
		assertEquals(PoiMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		// The extra is read with default true, so false proves the map button set it to false
		// explicitly.
		assertFalse(mapIntent.getBooleanExtra("is_route_display", true));
		PoiMapActivity placeMap = start(PoiMapActivity.class, mapIntent);
		GoogleMap map = map(placeMap, R.id.poi_map);
		// A plain place map holds exactly one marker, at the place's coordinates.
		assertEquals(1, map.markers.size());
		assertAt(50.43, 9.78, map.markers.get(0).getPosition());
		// The banner link loads asynchronously; the place map's ends in /33.html, the route map's
		// in /34.html.
		waitFor("map banner", () -> placeMap.bannerlink != null);
		assertTrue(placeMap.bannerlink.endsWith("/33.html"));
		// without coordinates the map opens empty
		assertTrue(map(start(PoiMapActivity.class, new Intent()), R.id.poi_map).markers.isEmpty());

		// No position is stored yet in this test, so the route button shows the toast and opens
		// nothing.
		a.findViewById(R.id.poidetail_routebtn_layout).performClick();
		assertNull(next(a));
		assertEquals("Standort nicht gefunden", toast());

		position(KASSEL_LAT, KASSEL_LNG);
		a.findViewById(R.id.poidetail_routebtn_layout).performClick();
		Intent routeIntent = next(a);
		// Read with default false, so true proves the route button set the flag.
		assertTrue(routeIntent.getBooleanExtra("is_route_display", false));
		PoiMapActivity routeMap = start(PoiMapActivity.class, routeIntent);
		GoogleMap route = map(routeMap, R.id.poi_map);
		// The route map marks the stored position at index 0 and the place at index 1.
		assertEquals(2, route.markers.size());
		assertAt(KASSEL_LAT, KASSEL_LNG, route.markers.get(0).getPosition());
		assertAt(50.43, 9.78, route.markers.get(1).getPosition());
		waitFor("route line and banner", () -> !route.polylines.isEmpty() && routeMap.bannerlink != null);
		assertTrue(routeMap.bannerlink.endsWith("/34.html"));
		List<LatLng> points = route.polylines.get(0).getPoints();
		// More than two points shows the line has points between its ends; its first and last
		// points must match the two markers.
		assertTrue(points.size() > 2);
		assertAt(KASSEL_LAT, KASSEL_LNG, points.get(0));
		assertAt(50.43, 9.78, points.get(points.size() - 1));
	}

	// Categories toggled, empty places / selection, GPS fills the start or says no_addr_found
	@Test
	public void routePlanningChoosesCategoriesAndPlaces() {
		// Loads the categories first; planning then lists the same three.
		categories();
		PoiRoutePlanning a = start(PoiRoutePlanning.class, null);
		assertEquals(Arrays.asList("Tankstellen", "Rastanlagen", "Werkstätten"), categoryRows(a, R.id.routeplanning_listview));
		View route = a.findViewById(R.id.routeplanning_routebtn_layout), gps = a.findViewById(R.id.routeplanning_gpsbtn_layout);
		route.performClick();
		// Empty start and destination are refused with a dialog before categories are checked.
		assertEquals("Bitte Start und Ziel eingeben", dialogMessage());

		// With no stored position, the GPS button cannot fill the start and says so in a dialog.
		gps.performClick();
		assertEquals("Keine Adresse gefunden", dialogMessage());
		// A stored position near Kassel is reverse-geocoded into the start field.
		position(51.30, 9.47);
		gps.performClick();
		EditText source = (EditText) a.findViewById(R.id.routeplanning_source_value);
		assertEquals("Kassel", source.getText().toString());
		((EditText) a.findViewById(R.id.routeplanning_destination_value)).setText("Würzburg");
		route.performClick();
		// With both towns filled, having no category selected is the remaining refusal.
		assertEquals("Bitte mindestens eine Kategorie wählen", dialogMessage());

		// Taps toggle: rows 0 and 2 on, row 2 off again, row 1 on, leaving rows 0 and 1 selected.
		row(a, R.id.routeplanning_listview, 0);
		row(a, R.id.routeplanning_listview, 2);
		row(a, R.id.routeplanning_listview, 2);
		row(a, R.id.routeplanning_listview, 1);
		ListView lv = (ListView) a.findViewById(R.id.routeplanning_listview);
		// Selection shows only as the row background, checked through the drawable resource it was
		// created from.
		assertEquals(R.drawable.poiroute_rowselected_background,
				shadowOf(lv.getAdapter().getView(1, null, lv).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.poiroute_row_background,
				shadowOf(lv.getAdapter().getView(2, null, lv).getBackground()).getCreatedFromResId());
		route.performClick();
		Intent list = next(a);
		assertEquals(PoiRoutePlanningList.class.getName(), list.getComponent().getClassName());
		// Selected rows 0 and 1 are sent as codes "1,2", joined by a comma.
		assertEquals("1,2", list.getStringExtra("poi_code"));
		assertEquals("Kassel", list.getStringExtra("source_place"));
		assertEquals("Würzburg", list.getStringExtra("destination_place"));
	}

	// Places along Kassel -> Würzburg by distance from the source, list/map switch, pins, route line, info window
	@Test
	public void routePlacesListAndMap() {
		PoiRoutePlanningList a = start(PoiRoutePlanningList.class, routeList("1,2", "Kassel", "Würzburg"));
		// Both towns geocode asynchronously and the list fills after that; waiting on all three
		// conditions avoids reading a partial list.
		waitFor("geocoded and sorted list", () -> a.isSourceLocationFound && a.isDestinationLocationFound
				&& ((ListView) a.findViewById(R.id.routeplan_place_listview)).getAdapter().getCount() == 3);
		// within 25 km of the line (data.json), 53.7, 82.0, 100.4 km from Kassel
		assertEquals(Arrays.asList("Tankstelle Kirchheim", "Tankstelle Fulda-Nord", "Rastanlage Rhön"),
				rows(a, R.id.routeplan_place_listview, R.id.poi_placelist_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_list_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_map_view).getVisibility());

		// the list rows fetch both category icons; then the Rastanlagen icon is taken away as if it had
		// not arrived, and its pin falls back to the green pin
		String icons = "http://www.service-host.example/images/poi/";
		// The list rows fetch the category icons into POICategoryIcons' cache, keyed by URL; both
		// must be present before one is removed.
		waitFor("category icons", () -> POICategoryIcons.getBitmap(icons + "poi_tankstelle.png") != null
				&& POICategoryIcons.getBitmap(icons + "poi_rastanlage.png") != null);
		POICategoryIcons.myPictures.remove(icons + "poi_rastanlage.png");
		a.findViewById(R.id.routeplan_place_mapbtn_layout).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_list_view).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_map_view).getVisibility());
		GoogleMap map = map(a, R.id.routeplan_place_map);
		// Five markers: the three places in list order, then the start and destination at indices
		// 3 and 4.
		assertEquals(5, map.markers.size());
		assertEquals("Tankstelle Kirchheim", map.markers.get(0).getTitle());
		assertEquals("Rastanlage Rhön", map.markers.get(2).getTitle());
		// Kirchheim's icon is still cached, so its marker carries the bitmap; Rhön's removed icon
		// leaves it on green_pin_new.
		assertNotNull(map.markers.get(0).getIcon().bitmap);
		assertEquals(R.drawable.green_pin_new, map.markers.get(2).getIcon().resourceId);
		assertAt(KASSEL_LAT, KASSEL_LNG, map.markers.get(3).getPosition());
		assertAt(49.7913, 9.9534, map.markers.get(4).getPosition());
		// The route line is drawn asynchronously after the markers.
		waitFor("route line", () -> !map.polylines.isEmpty());
		List<LatLng> points = map.polylines.get(0).getPoints();
		assertAt(KASSEL_LAT, KASSEL_LNG, points.get(0));
		assertAt(49.7913, 9.9534, points.get(points.size() - 1));

		// Calls the map's info-window listener directly for marker 1, Fulda-Nord, whose detail
		// must open with id 1002.
		map.infoWindowClickListener.onInfoWindowClick(map.markers.get(1));
		Intent detail = next(a);
		assertEquals(PoiPlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("poi_placeid"));
		assertEquals("Tankstelle Fulda-Nord", detail.getStringExtra("place_name"));

		// The list button switches the visible layout back.
		a.findViewById(R.id.routeplan_place_listbtn_layout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_list_view).getVisibility());
	}

	// Rules: no place near the route -> no_place_found; an unknown town -> route_not_found on the map;
	// without the device's geocoder the geocoding service finds towns whose names have spaces
	@Test
	public void routeWithoutPlacesOrWithUnknownTown() {
		// Sends geocoding through NetGeocoder's service path; the flag is static, so it is reset
		// once both towns are found to keep later lookups on the normal path.
		NetGeocoder.absent = true;
		PoiRoutePlanningList spaced = start(PoiRoutePlanningList.class, routeList("1", "Bad Hersfeld", "Frankfurt am Main"));
		waitFor("both towns geocoded", () -> spaced.isSourceLocationFound && spaced.isDestinationLocationFound);
		// Bad Hersfeld at 50.8683 and Frankfurt am Main at 50.1109 show names with spaces are
		// geocoded intact.
		assertEquals(50.8683, spaced.source_lat, 1e-4);
		assertEquals(50.1109, spaced.destination_lat, 1e-4);
		NetGeocoder.absent = false;

		start(PoiRoutePlanningList.class, routeList("1,2,3", "Berlin", "Leipzig"));
		// The dialog appears only after the asynchronous load ends, so it is polled.
		waitFor("no places", () -> "Keine Orte gefunden".equals(dialogMessage()));

		PoiRoutePlanningList a = start(PoiRoutePlanningList.class, routeList("1", "Atlantis", "Würzburg"));
		// Atlantis cannot be geocoded, so only the destination flag is awaited.
		waitFor("destination geocoded", () -> a.isDestinationLocationFound);
		a.findViewById(R.id.routeplan_place_mapbtn_layout).performClick();
		// With no source found, opening the map shows the toast and draws no route line.
		assertEquals("Route nicht gefunden", toast());
		assertTrue(map(a, R.id.routeplan_place_map).polylines.isEmpty());
	}
}
