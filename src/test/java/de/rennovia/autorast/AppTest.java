package de.rennovia.autorast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up for the app under Robolectric: the stand-in server on 127.0.0.1:80 (the host names point
 * there through stubs/hosts), pass-through shadows so that TabActivity really starts its tab activities,
 * a platform Geocoder that asks the maps geocoding service, and small helpers to wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class, AppTest.ParentActivity.class,
		AppTest.ParentActivityGroup.class, AppTest.ParentTabActivity.class, AppTest.NetGeocoder.class })
public abstract class AppTest {

	@Before
	public void host() {
		server();
		NetGeocoder.absent = false;
		NetGeocoder.onMain = false;
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context()));
		}
	}

	/** The one server of this JVM (test classes may load this class more than once). */
	static Object server() {
		synchronized (System.class) {
			Object s = System.getProperties().get("stubserver.instance");
			if (s == null) {
				s = stubserver.StubServer.start(80);
				System.getProperties().put("stubserver.instance", s);
			}
			return s;
		}
	}

	static int clicks(String bannerId) throws Exception {
		Object s = server();
		return (Integer) s.getClass().getMethod("clicks", String.class).invoke(s, bannerId);
	}

	/** The form pairs of a backend view (option com_rennovia). */
	static ArrayList<NameValuePair> pairs(String view) {
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("option", "com_rennovia"));
		p.add(new BasicNameValuePair("view", view));
		return p;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, giving background threads time (15 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@RealObject
		Activity self;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(self, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class ParentActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class ParentTabActivity extends ParentActivityGroup {
	}

	/**
	 * The device's geocoder: the maps geocoding service (the stand-in server). With absent set it
	 * answers null, as a device without a geocoder backend does; onMain tells whether it was asked
	 * on the main thread.
	 */
	@Implements(Geocoder.class)
	public static class NetGeocoder {
		static volatile boolean absent, onMain;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws java.io.IOException {
			return geocode("address=" + URLEncoder.encode(name, "UTF-8"));
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws java.io.IOException {
			return geocode("latlng=" + lat + "," + lng);
		}

		static List<Address> geocode(String query) throws java.io.IOException {
			onMain |= Looper.getMainLooper().isCurrentThread();
			if (absent)
				return null;
			List<Address> list = new ArrayList<Address>();
			try {
				JSONArray results = new JSONObject(get("http://maps.google.com/maps/api/geocode/json?" + query
						+ "&sensor=false")).getJSONArray("results");
				if (results.length() > 0) {
					JSONObject r = results.getJSONObject(0);
					Address a = new Address(Locale.GERMANY);
					a.setLatitude(r.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
					a.setLongitude(r.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
					a.setLocality(r.getJSONArray("address_components").getJSONObject(0).getString("long_name"));
					list.add(a);
				}
			} catch (java.io.IOException e) {
				throw e;
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
			return list;
		}
	}
}
