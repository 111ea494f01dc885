/*
 * Drives the home, info and banner screens through clicks and checks the intents they start, the
 * preferences they write, the toasts they show offline and the URLs their web views load. Each
 * test starts activities with start and reads the intent a screen opened with next, which is null
 * when nothing opened. Server-side banner click counts are read through clicksOf. Offline tests
 * cut connectivity before acting; offlineBannerCountsNothing restores the saved network info so a
 * later click can reach the server.
 */
package de.rennovia.autorast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The home menu, the info page with its banner, the banner page and the parking map. */
public class HomeTest extends AppTest {

	static final String PARKING = "https://app.truckparkingeurope.com/map/?lang=de&provider=googlemaps#/";
	static final String OFFLINE = "Verbindung zum Server fehlgeschlagen!";
	/**
	 * Paired by index with SCREENS: ONLINE_BUTTONS[i] must open SCREENS[i], so both arrays change
	 * together; for example btn_radilsearch, the last entry, opens RouteSearchActivity.
	 */
	static final int[] ONLINE_BUTTONS = { R.id.btn_info, R.id.btn_poi, R.id.btn_allStation, R.id.btn_routeserach,
			R.id.btn_search, R.id.btn_radilsearch };
	static final Class<?>[] SCREENS = { InfoActivity.class, POIMainActivity.class, AllStationActivity.class,
			ExitSearchActivity.class, RadialSearchActivity.class, RouteSearchActivity.class };

	/**
	 * Returns what next reports for the activity after the click, so a click that opened nothing
	 * yields null, which the offline test relies on.
	 */
	static Intent click(Activity a, int button) {
		a.findViewById(button).performClick();
		return next(a);
	}

	/**
	 * Wraps clicks, which can throw checked exceptions, so it can be called inside waitFor
	 * lambdas; any failure becomes a RuntimeException and fails the test.
	 */
	static int clicksOf(String id) {
		try {
			return clicks(id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the URL the web_view was last asked to load, as recorded by Robolectric's WebView
	 * shadow, so no page has to render.
	 */
	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	// Every home button opens its screen with the extras and preferences it sets.
	@Test
	public void homeButtonsOpenTheirScreens() {
		SharedPreferences prefs = context().getSharedPreferences("Rennovia", 0);
		// Seeds nonempty values so the assertions after the loop can show that the clicks reset
		// them.
		prefs.edit().putBoolean("firsttime", false).putString("companyName", "Heide").putString("currentLatitude", "53.1")
				.putString("currentLogitude", "9.9").commit();
		HomeActivity home = start(HomeActivity.class, null);
		Intent all = null;
		for (int i = 0; i < ONLINE_BUTTONS.length; i++) {
			Intent opened = click(home, ONLINE_BUTTONS[i]);
			assertEquals(SCREENS[i].getName(), opened.getComponent().getClassName());
			// Keeps only the btn_allStation intent; every other iteration carries the previous
			// value forward.
			all = ONLINE_BUTTONS[i] == R.id.btn_allStation ? opened : all;
		}
		assertEquals("autohofjson", all.getStringExtra("view"));
		assertEquals("2", all.getStringExtra("pageid"));
		// The keys stay present with empty strings rather than being removed; a removed key would
		// read as the null default here.
		assertEquals(true, prefs.getBoolean("firsttime", false));
		assertEquals("", prefs.getString("companyName", null));
		assertEquals("", prefs.getString("currentLatitude", null));
		assertEquals("", prefs.getString("currentLogitude", null));
		assertEquals("route", prefs.getString("currentView", null)); // btn_radilsearch, clicked last
		Intent parking = click(home, R.id.btn_parking);
		assertEquals(BannerDetail.class.getName(), parking.getComponent().getClassName());
		assertEquals(PARKING, parking.getStringExtra("link"));
		// Unlike a banner tap, the parking intent carries no id extra.
		assertNull(parking.getStringExtra("id"));
	}

	// Offline: every button but parking shows the connection toast and opens nothing.
	@Test
	public void offlineHomeOnlyOpensParking() {
		offline();
		HomeActivity home = start(HomeActivity.class, null);
		for (int button : ONLINE_BUTTONS) {
			// Counting before each click requires exactly one new toast per button, not just any
			// toast.
			int shown = ShadowToast.shownToastCount();
			assertNull(click(home, button));
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(OFFLINE, toast());
		}
		assertEquals(BannerDetail.class.getName(), click(home, R.id.btn_parking).getComponent().getClassName());
	}

	// The info page, its banner image (page 1 -> banner 101) and the banner tap.
	@Test
	public void infoShowsPageAndBanner() {
		InfoActivity info = start(InfoActivity.class, null);
		assertEquals(context().getString(R.string.infourl), loaded(info));
		ImageView banner = (ImageView) info.findViewById(R.id.img_infoBanner);
		// The banner image arrives asynchronously, so the tap waits until a drawable is set.
		waitFor("banner image", () -> banner.getDrawable() != null);
		banner.performClick();
		Intent detail = next(info);
		assertEquals(BannerDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://www.app-backend.example/partner/1.html", detail.getStringExtra("link"));
		assertEquals("101", detail.getStringExtra("id"));
	}

	// The banner page loads the banner's link and counts one click for it on the server.
	@Test
	public void bannerPageCountsClick() {
		// Taking the server count first makes the check relative, so it holds however many clicks
		// this banner already has.
		int before = clicksOf("102");
		Intent tap = new Intent(context(), BannerDetail.class).putExtra("link",
				"http://www.app-backend.example/partner/2.html").putExtra("id", "102");
		BannerDetail page = start(BannerDetail.class, tap);
		assertEquals("http://www.app-backend.example/partner/2.html", loaded(page));
		waitFor("click of banner 102", () -> clicksOf("102") == before + 1);
	}

	// The home parking button's intent shows the truck parking map.
	@Test
	public void parkingShowsTruckParkingMap() {
		Intent parking = click(start(HomeActivity.class, null), R.id.btn_parking);
		assertEquals(PARKING, loaded(start(BannerDetail.class, parking)));
	}

	// BannerDetail's error path: offline it shows the toast and counts no click. Click tasks run one
	// after another, so once a later online click has counted, a wrongly sent offline one would have too.
	@Test
	public void offlineBannerCountsNothing() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved before going offline so the same network info can be put back to reconnect.
		NetworkInfo online = cm.getActiveNetworkInfo();
		int before = clicksOf("103");
		offline();
		start(BannerDetail.class, new Intent().putExtra("link", "http://www.app-backend.example/partner/3.html")
				.putExtra("id", "103"));
		assertEquals(OFFLINE, toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// The baseline for banner 104 is taken after reconnecting and before its page opens.
		int later = clicksOf("104");
		start(BannerDetail.class, new Intent().putExtra("link", "http://www.app-backend.example/partner/4.html")
				.putExtra("id", "104"));
		waitFor("click of banner 104", () -> clicksOf("104") == later + 1);
		// Checked only after 104's count rose; an unchanged 103 count then shows the offline page
		// sent nothing.
		assertEquals(before, clicksOf("103"));
	}
}
