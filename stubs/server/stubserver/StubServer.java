// Stand-in for the app's backend (www.app-backend.example and the POI hosts www.service-host.example,
// www.rastplatz-portal.example, www.truckstop-portal.example) and for the Google Maps web services the app
// calls (directions xml/json, distance matrix, geocode): a plain HTTP server that computes every answer from
// the request and the data file stubs/server/data.json (system property stubserver.data overrides the path).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	static final String BACKEND = "http://www.app-backend.example";
	static final String BANNER_LOGO_URL = BACKEND + "/images/rennovia/banner/";
	static final String POI_ICON_URL = "http://www.service-host.example/images/poi/";
	static final String PLACE_IMAGE_URL = "http://www.service-host.example/images/poi/places/";
	static final String[] STATION_KEYS = { "id", "title", "veda", "adblue", "autobahn", "ausfahrt", "latitude",
			"longitude", "company", "display_desc" };
	static final String[] DETAIL_KEYS = { "strasse", "plz", "ort", "bundesland", "telefon", "fax", "email", "website",
			"description", "extra_description" };
	static final String[] PLACE_DETAIL_KEYS = { "title", "house_no", "country_code", "phone", "website", "zipcode",
			"firmenzusatz", "fax", "email", "bundesland", "place" };
	static final String JSON = "application/json; charset=utf-8";
	static final String XML = "text/xml; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";
	static final double STEP_M = 490; // route points a little under 500 m apart
	static final int STEP_GROUP = 10; // at most 10 intervals (5 km) per step

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject data;
	private final Map<String, Integer> clickCounts = new HashMap<String, Integer>();

	private StubServer(int port) throws IOException, JSONException {
		String path = System.getProperty("stubserver.data", "stubs/server/data.json");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException | JSONException e) {
			throw new RuntimeException("stub server could not start on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Clicks recorded by task=updateBannerClick for this banner id. */
	public int clicks(String bannerId) {
		synchronized (clickCounts) {
			Integer n = clickCounts.get(bannerId);
			return n == null ? 0 : n;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("stub server listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null && !query.matches("\\p{ASCII}*")) // raw UTF-8 bytes arrive as ISO-8859-1 chars
				query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			parseForm(query, p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String path = ex.getRequestURI().getPath();
			if (path.endsWith(".png"))
				send(ex, 200, "image/png", png(path));
			else if (path.startsWith("/maps/api/directions/xml"))
				send(ex, 200, XML, directionsXml(p).getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/maps/api/directions/json"))
				sendJson(ex, directionsJson(p));
			else if (path.startsWith("/maps/api/distancematrix/json"))
				sendJson(ex, distanceMatrix(p));
			else if (path.startsWith("/maps/api/geocode/json"))
				sendJson(ex, geocode(p));
			else if (path.startsWith("/partner/") && path.endsWith(".html"))
				send(ex, 200, HTML, page("Partner", "Partnerseite " + path.substring(9, path.length() - 5)));
			else if (path.equals("/") || path.startsWith("/index.html")) {
				Object reply = backend(p);
				if (reply instanceof String)
					send(ex, 200, HTML, ((String) reply).getBytes(StandardCharsets.UTF_8));
				else if (reply != null)
					sendJson(ex, reply);
				else
					notFound(ex);
			} else
				notFound(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Backend answer for option/view/task, a String for HTML, null when unknown. */
	private Object backend(Map<String, String> p) throws JSONException {
		String option = p.get("option"), view = p.get("view"), task = p.get("task");
		if ("com_rennovia".equals(option)) {
			if ("updateBannerClick".equals(task)) {
				String id = get(p, "id");
				int n;
				synchronized (clickCounts) {
					n = clicks(id) + 1;
					clickCounts.put(id, n);
				}
				return new JSONObject().put("id", id).put("clicks", n);
			}
			if (view == null)
				return null;
			switch (view) {
			case "servicejson":
				return data.getJSONArray("services");
			case "highwayjson":
				return highways();
			case "autohofjson":
				return stations(p, false, false, false);
			case "exitpointjson":
				return stations(p, true, false, true);
			case "radialjson":
				return stations(p, false, true, true);
			case "routejson":
				return stations(p, false, false, true);
			case "stationjson":
				return stationDetail(get(p, "id"));
			case "bannerjson":
				return banner(get(p, "pageid"));
			case "info":
				return new String(page("Info", "<h3>Autohöfe an deutschen Autobahnen</h3>"
						+ "<p>Impressum: Stand-in Betreiber, Musterstraße 1, 12345 Musterstadt</p>"), StandardCharsets.UTF_8);
			default:
				return null;
			}
		}
		if ("com_driversapp".equals(option) && task != null) {
			switch (task) {
			case "getPOIList":
				return poiCategories();
			case "POIListing":
				return places("poiList", get(p, "poicode"), null, false);
			case "POIPlaceDetail":
				return placeDetail(get(p, "place_id"));
			case "RoutePlanning":
				double[] a = town(decodeAgain(get(p, "source"))), b = town(decodeAgain(get(p, "destination")));
				if (a == null || b == null)
					return new JSONObject().put("routeplanning", new JSONArray());
				return places("routeplanning", get(p, "poicode"), line(a, b, STEP_M), true);
			default:
				return null;
			}
		}
		return null;
	}

	private JSONArray highways() throws JSONException {
		TreeSet<String> set = new TreeSet<String>((x, y) -> {
			int c = Character.compare(x.charAt(0), y.charAt(0));
			return c != 0 ? c : Integer.compare(leadingInt(x.substring(1)), leadingInt(y.substring(1)));
		});
		JSONArray st = data.getJSONArray("stations");
		for (int i = 0; i < st.length(); i++)
			set.add(st.getJSONObject(i).getString("autobahn"));
		return new JSONArray(set);
	}

	/** {"stations":[...],"companies":[...]}, stations filtered by highway, radius and the listed services. */
	private JSONObject stations(Map<String, String> p, boolean byHighway, boolean byRadius, boolean byServices)
			throws JSONException {
		List<String> services = byServices ? ids(get(p, "services")) : Collections.<String>emptyList();
		double lat = number(get(p, "latitude")), lng = number(get(p, "longitude")), radius = number(get(p, "radius"));
		JSONArray out = new JSONArray(), st = data.getJSONArray("stations");
		for (int i = 0; i < st.length(); i++) {
			JSONObject s = st.getJSONObject(i);
			if (byHighway && !s.getString("autobahn").equalsIgnoreCase(get(p, "highway").trim()))
				continue;
			if (byRadius && !(distance(lat, lng, s.getDouble("latitude"), s.getDouble("longitude")) <= radius * 1000))
				continue;
			boolean all = true;
			for (String id : services)
				all &= s.getJSONObject("services").has(id);
			if (!all)
				continue;
			JSONObject o = new JSONObject();
			for (String k : STATION_KEYS)
				o.put(k, s.getString(k));
			out.put(o);
		}
		return new JSONObject().put("stations", out).put("companies", data.getJSONArray("companies"));
	}

	private JSONObject stationDetail(String id) throws JSONException {
		JSONObject s = find(data.getJSONArray("stations"), "id", id);
		if (s == null)
			return new JSONObject();
		JSONArray images = new JSONArray();
		JSONArray files = s.getJSONArray("images");
		for (int i = 0; i < files.length(); i++)
			images.put(new JSONObject().put("images", files.getString(i)));
		JSONObject detail = new JSONObject();
		for (String k : new String[] { "title", "latitude", "longitude", "company", "veda" })
			detail.put(k, s.getString(k));
		for (String k : DETAIL_KEYS)
			detail.put(k, s.getJSONObject("detail").getString(k));
		JSONArray services = new JSONArray();
		JSONObject sv = s.getJSONObject("services");
		JSONArray all = data.getJSONArray("services");
		for (int i = 0; i < all.length(); i++) {
			JSONObject service = all.getJSONObject(i);
			JSONArray text = sv.optJSONArray(service.getString("id"));
			if (text != null)
				services.put(new JSONObject().put("name", service.getString("app_name"))
						.put("logo", service.getString("logo")).put("textfield1", text.getString(0))
						.put("textfield2", text.getString(1)));
		}
		JSONObject rennovia = new JSONObject().put("images", images).put("detail", detail)
				.put("extra", new JSONArray().put(s.getJSONObject("extra"))).put("services", services);
		return new JSONObject().put("rennovia", rennovia);
	}

	private JSONObject banner(String pageId) throws JSONException {
		JSONObject b = data.getJSONObject("banners").optJSONObject(pageId.trim());
		if (b == null)
			return new JSONObject();
		return new JSONObject().put("link", b.getString("link")).put("id", b.getString("id"))
				.put("logo", BANNER_LOGO_URL + b.getString("logo"));
	}

	private JSONObject poiCategories() throws JSONException {
		JSONArray out = new JSONArray(), cats = data.getJSONArray("poi_categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
					.put("description", c.getString("description")).put("icon_url", POI_ICON_URL + c.getString("icon"))
					.put("icon_url_200", POI_ICON_URL + c.getString("icon_200")));
		}
		return new JSONObject().put("getpoilist", out);
	}

	/** Places of the listed categories; with a route, only those within 25 km of it (RoutePlanning shape). */
	private JSONObject places(String key, String poiCodes, List<double[]> route, boolean routeShape)
			throws JSONException {
		List<String> cats = ids(poiCodes);
		JSONArray out = new JSONArray(), all = data.getJSONArray("places");
		for (int i = 0; i < all.length(); i++) {
			JSONObject pl = all.getJSONObject(i);
			if (!cats.contains(pl.getString("category")))
				continue;
			if (route != null && distanceToPoints(pl.getDouble("latitude"), pl.getDouble("longitude"), route) > 25000)
				continue;
			JSONObject o = new JSONObject().put("latitude", pl.getString("latitude"))
					.put("longitude", pl.getString("longitude")).put("place_id", pl.getString("place_id"))
					.put(routeShape ? "highway_no" : "highway", pl.getString("highway")).put("title", pl.getString("title"))
					.put("address", pl.getString("address")).put("search_field1", pl.getString("search_field1"))
					.put("search_field2", pl.getString("search_field2"));
			if (routeShape)
				o.put("icon_url", POI_ICON_URL
						+ find(data.getJSONArray("poi_categories"), "id", pl.getString("category")).getString("icon"));
			out.put(o);
		}
		return new JSONObject().put(key, out);
	}

	private JSONObject placeDetail(String placeId) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject pl = find(data.getJSONArray("places"), "place_id", placeId);
		if (pl != null) {
			JSONObject o = new JSONObject();
			for (String k : PLACE_DETAIL_KEYS)
				o.put(k, pl.getString(k));
			String image = pl.getString("image");
			o.put("image_url", image.length() == 0 ? "" : PLACE_IMAGE_URL + image);
			out.put(o);
		}
		return new JSONObject().put("poiplacedetail", out);
	}

	/**
	 * Unlike the Google Directions service, which routes along roads and honours waypoints and the
	 * requested mode, this answer is a straight line from origin to destination only, with every
	 * step marked DRIVING. An origin or destination that is not a "lat,lng" pair is not geocoded
	 * and gives NOT_FOUND.
	 */
	private String directionsXml(Map<String, String> p) {
		double[] a = latLng(get(p, "origin")), b = latLng(get(p, "destination"));
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		if (a == null || b == null)
			return x.append(" <status>NOT_FOUND</status>\n</DirectionsResponse>\n").toString();
		x.append(" <status>OK</status>\n <route>\n  <leg>\n");
		double total = 0;
		for (List<double[]> step : steps(line(a, b, STEP_M))) {
			double d = length(step);
			total += d;
			double[] s = step.get(0), e = step.get(step.size() - 1);
			x.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n")
					.append("    <start_location><lat>").append(s[0]).append("</lat><lng>").append(s[1]).append("</lng></start_location>\n")
					.append("    <polyline><points>").append(encode(step)).append("</points></polyline>\n")
					.append("    <end_location><lat>").append(e[0]).append("</lat><lng>").append(e[1]).append("</lng></end_location>\n")
					.append("    <duration><value>").append(seconds(d)).append("</value><text>").append(durationText(d)).append("</text></duration>\n")
					.append("    <distance><value>").append(Math.round(d)).append("</value><text>").append(km(d)).append("</text></distance>\n")
					.append("   </step>\n");
		}
		x.append("   <duration><value>").append(seconds(total)).append("</value><text>").append(durationText(total)).append("</text></duration>\n")
				.append("   <distance><value>").append(Math.round(total)).append("</value><text>").append(km(total)).append("</text></distance>\n");
		return x.append("  </leg>\n </route>\n</DirectionsResponse>\n").toString();
	}

	private JSONObject directionsJson(Map<String, String> p) throws JSONException {
		// As in the XML answer, every stop must be a "lat,lng" pair, and any other text gives
		// NOT_FOUND rather than a geocoded route. Each leg is a straight line, not a road.
		List<double[]> stops = new ArrayList<double[]>();
		stops.add(latLng(get(p, "origin")));
		// The optimize: flag is dropped, so the stops keep the order they were given in, where
		// Google would reorder them. A via: point still ends a leg here, though Google adds no leg
		// for it.
		for (String w : get(p, "waypoints").split("\\|"))
			if (w.trim().length() > 0 && !w.startsWith("optimize:"))
				stops.add(latLng(w.replace("via:", "")));
		stops.add(latLng(get(p, "destination")));
		if (stops.contains(null))
			return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
		List<double[]> all = new ArrayList<double[]>();
		JSONArray legs = new JSONArray();
		for (int i = 0; i + 1 < stops.size(); i++) {
			List<double[]> pts = line(stops.get(i), stops.get(i + 1), STEP_M);
			all.addAll(all.isEmpty() ? pts : pts.subList(1, pts.size()));
			JSONArray steps = new JSONArray();
			for (List<double[]> step : steps(pts))
				steps.put(leg(step).put("polyline", new JSONObject().put("points", encode(step)))
						.put("travel_mode", "DRIVING"));
			legs.put(leg(pts).put("steps", steps));
		}
		// overview_polyline holds every interpolated point instead of Google's smoothed path.
		// summary stays empty, where Google names the main roads.
		JSONObject route = new JSONObject().put("overview_polyline", new JSONObject().put("points", encode(all)))
				.put("legs", legs).put("summary", "");
		return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
	}

	/** distance, duration, start_location and end_location of a run of points. */
	private static JSONObject leg(List<double[]> pts) throws JSONException {
		double d = length(pts);
		return new JSONObject().put("distance", textValue(km(d), Math.round(d)))
				.put("duration", textValue(durationText(d), seconds(d))).put("start_location", loc(pts.get(0)))
				.put("end_location", loc(pts.get(pts.size() - 1)));
	}

	private JSONObject distanceMatrix(Map<String, String> p) throws JSONException {
		List<double[]> origins = new ArrayList<double[]>(), dests = new ArrayList<double[]>();
		for (String o : get(p, "origins").split("\\|"))
			origins.add(latLng(o));
		for (String d : get(p, "destinations").split("\\|"))
			dests.add(latLng(d));
		// A single origin or destination that is not a "lat,lng" pair fails the whole request with
		// INVALID_REQUEST. Google geocodes addresses and marks only an unmatched element
		// NOT_FOUND.
		if (origins.contains(null) || dests.contains(null))
			return new JSONObject().put("status", "INVALID_REQUEST").put("rows", new JSONArray());
		JSONArray rows = new JSONArray();
		for (double[] o : origins) {
			JSONArray elements = new JSONArray();
			for (double[] d : dests) {
				// The great-circle distance times 1.2 is used instead of a road distance. For
				// example, two points 100 km apart give 120000 m, "120,0 km" and 5400 s.
				double m = distance(o[0], o[1], d[0], d[1]) * 1.2;
				elements.put(new JSONObject().put("status", "OK").put("distance", textValue(km(m), Math.round(m)))
						.put("duration", textValue(durationText(m), seconds(m))));
			}
			rows.put(new JSONObject().put("elements", elements));
		}
		return new JSONObject().put("status", "OK").put("rows", rows);
	}

	/**
	 * Knows only the towns of the data file, where Google returns full addresses. A reverse lookup
	 * takes the nearest town within 30 km, and a later town at equal distance wins. A forward
	 * lookup matches a name or alias. The single result carries only a locality component.
	 */
	private JSONObject geocode(Map<String, String> p) throws JSONException {
		JSONObject town = null;
		if (p.containsKey("latlng")) {
			double[] ll = latLng(get(p, "latlng"));
			double best = 30000;
			JSONArray towns = data.getJSONArray("towns");
			for (int i = 0; ll != null && i < towns.length(); i++) {
				JSONObject t = towns.getJSONObject(i);
				double d = distance(ll[0], ll[1], t.getDouble("lat"), t.getDouble("lng"));
				if (d <= best) {
					best = d;
					town = t;
				}
			}
		} else
			town = findTown(get(p, "address"));
		if (town == null)
			return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
		String name = town.getString("name");
		JSONObject component = new JSONObject().put("long_name", name).put("short_name", name)
				.put("types", new JSONArray().put("locality").put("political"));
		JSONObject result = new JSONObject().put("formatted_address", name + ", Deutschland")
				.put("address_components", new JSONArray().put(component))
				.put("geometry", new JSONObject().put("location",
						loc(new double[] { town.getDouble("lat"), town.getDouble("lng") })));
		return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
	}

	/** Town of the data file by name or alias, case-insensitive, anything after the first comma ignored. */
	private JSONObject findTown(String address) throws JSONException {
		String name = address.split(",")[0].trim();
		JSONArray towns = data.getJSONArray("towns");
		for (int i = 0; i < towns.length(); i++) {
			JSONObject t = towns.getJSONObject(i);
			if (name.equalsIgnoreCase(t.getString("name")) || name.equalsIgnoreCase(t.optString("alias")))
				return t;
		}
		return null;
	}

	private double[] town(String address) throws JSONException {
		JSONObject t = findTown(address);
		return t == null ? null : new double[] { t.getDouble("lat"), t.getDouble("lng") };
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Points from a to b (both included), linearly interpolated, at most about maxStep metres apart, 1e5 precision. */
	static List<double[]> line(double[] a, double[] b, double maxStep) {
		int n = Math.max(1, (int) Math.ceil(distance(a[0], a[1], b[0], b[1]) / maxStep));
		List<double[]> pts = new ArrayList<double[]>();
		for (int i = 0; i <= n; i++)
			pts.add(new double[] { Math.round((a[0] + (b[0] - a[0]) * i / n) * 1e5) / 1e5,
					Math.round((a[1] + (b[1] - a[1]) * i / n) * 1e5) / 1e5 });
		return pts;
	}

	/** Splits a point run into steps of at most STEP_GROUP intervals (about 5 km), sharing end points. */
	static List<List<double[]>> steps(List<double[]> pts) {
		// Google cuts steps at turns and road changes; here a step simply ends every STEP_GROUP
		// intervals. For example, 24 points (23 intervals) give steps of 10, 10 and 3 intervals.
		List<List<double[]>> out = new ArrayList<List<double[]>>();
		for (int i = 0; i < pts.size() - 1; i += STEP_GROUP)
			out.add(pts.subList(i, Math.min(pts.size(), i + STEP_GROUP + 1)));
		return out;
	}

	static double length(List<double[]> pts) {
		double d = 0;
		for (int i = 1; i < pts.size(); i++)
			d += distance(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
		return d;
	}

	static double distanceToPoints(double lat, double lng, List<double[]> pts) {
		double best = Double.MAX_VALUE;
		for (double[] q : pts)
			best = Math.min(best, distance(lat, lng, q[0], q[1]));
		return best;
	}

	/** Google's encoded polyline algorithm, precision 1e5. */
	static String encode(List<double[]> pts) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] q : pts) {
			long lat = Math.round(q[0] * 1e5), lng = Math.round(q[1] * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(long v, StringBuilder sb) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	static String km(double m) {
		return String.format(Locale.GERMANY, "%.1f km", m / 1000);
	}

	/** Driving time at 80 km/h. */
	static long seconds(double m) {
		// Google estimates time from the roads and traffic; here every metre costs the same. For
		// example, 490 m / 22.22 m/s = 22.05, which rounds to 22 s.
		return Math.round(m / (80 / 3.6));
	}

	static String durationText(double m) {
		long min = Math.max(1, Math.round(seconds(m) / 60.0));
		// The text is always in German and never below 1 Min., whatever language the request asks
		// for, where Google localizes it. For example, 5000 m gives 225 s, which rounds to 4 Min.;
		// 100 km gives 4500 s = 75 min, shown as "1 Std. 15 Min.".
		return min < 60 ? min + " Min." : (min / 60) + " Std. " + (min % 60) + " Min.";
	}

	private static JSONObject textValue(String text, long value) throws JSONException {
		return new JSONObject().put("text", text).put("value", value);
	}

	private static JSONObject loc(double[] q) throws JSONException {
		return new JSONObject().put("lat", q[0]).put("lng", q[1]);
	}

	/** "lat,lng" or null when it does not parse. */
	static double[] latLng(String s) {
		String[] parts = s.split(",");
		try {
			if (parts.length == 2)
				return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			// falls through
		}
		return null;
	}

	/** Solid colour 60x40 PNG, colour from the path. */
	static byte[] png(String path) throws IOException {
		int w = 60, h = 40, rgb = path.hashCode() & 0xffffff;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++)
			if (array.getJSONObject(i).getString(key).equals(value.trim()))
				return array.getJSONObject(i);
		return null;
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	/** Comma separated ids, empties left out. */
	private static List<String> ids(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list.split(","))
			if (s.trim().length() > 0)
				out.add(s.trim());
		return out;
	}

	/** First number in the text ("10.0", "25", "7,5 km"), NaN when there is none. */
	private static double number(String s) {
		Matcher m = Pattern.compile("-?\\d+([.,]\\d+)?").matcher(s);
		return m.find() ? Double.parseDouble(m.group().replace(',', '.')) : Double.NaN;
	}

	private static int leadingInt(String s) {
		Matcher m = Pattern.compile("^\\d+").matcher(s);
		return m.find() ? Integer.parseInt(m.group()) : 0;
	}

	/** Town names may arrive encoded twice (e.g. "K%C3%B6ln" after the first decoding). */
	private static String decodeAgain(String s) {
		return s.matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(s, StandardCharsets.UTF_8) : s;
	}

	private static void parseForm(String raw, Map<String, String> p) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** JSON with every non-ASCII character written as a \\u escape, so byte-wise readers get it right too. */
	private static void sendJson(HttpExchange ex, Object json) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toString().toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		send(ex, 200, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", ("not found: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
