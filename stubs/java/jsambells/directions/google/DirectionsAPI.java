// Stand-in for jsambells.directions.google.DirectionsAPI (directions helper library): asks the
// Google Directions web service (JSON) for a route through the waypoints, off the main thread,
// and hands the decoded overview path to the listener on the main thread.
package jsambells.directions.google;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.maps.model.LatLng;

import jsambells.directions.ParserAbstract;
import jsambells.directions.RouteAbstract;

/**
 * Builds a Directions web service request from the waypoints, using the first as origin, the last
 * as destination and any in between as pipe-separated waypoints. It fetches the reply on a new
 * thread and decodes the first route's overview polyline. It then posts to the listener on the
 * main thread: a non-OK status, no routes or any exception gives onDirectionsNotAvailable.
 */
public class DirectionsAPI {

	private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";

	public void getDirectionsThruWaypoints(final List<LatLng> waypoints,
			final ParserAbstract.Mode mode, final ParserAbstract.IDirectionsListener listener) {
		final String url = buildUrl(waypoints, mode);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<LatLng> path = null;
				try {
					path = fetchPath(url);
				} catch (Exception e) {
					path = null;
				}
				final List<LatLng> result = path;
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (result == null) {
							listener.onDirectionsNotAvailable();
						} else {
							listener.onDirectionsAvailable(new Route(result), mode);
						}
					}
				});
			}
		}).start();
	}

	private static String buildUrl(List<LatLng> waypoints, ParserAbstract.Mode mode) {
		StringBuilder sb = new StringBuilder(DIRECTIONS_URL);
		LatLng origin = waypoints.get(0);
		LatLng destination = waypoints.get(waypoints.size() - 1);
		sb.append("?origin=").append(origin.latitude).append(',').append(origin.longitude);
		sb.append("&destination=").append(destination.latitude).append(',')
				.append(destination.longitude);
		if (waypoints.size() > 2) {
			sb.append("&waypoints=");
			for (int i = 1; i < waypoints.size() - 1; i++) {
				if (i > 1) {
					sb.append("%7C");
				}
				sb.append(waypoints.get(i).latitude).append(',').append(waypoints.get(i).longitude);
			}
		}
		sb.append("&sensor=false&mode=").append(mode.name().toLowerCase(Locale.US));
		return sb.toString();
	}

	// Returns the decoded overview path, or null when the service found no route.
	private static List<LatLng> fetchPath(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String body;
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			body = out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
		JSONObject json = new JSONObject(body);
		if (!"OK".equals(json.optString("status"))) {
			return null;
		}
		JSONArray routes = json.optJSONArray("routes");
		if (routes == null || routes.length() == 0) {
			return null;
		}
		String points = routes.getJSONObject(0).getJSONObject("overview_polyline")
				.getString("points");
		return decodePolyline(points);
	}

	// Google's encoded polyline algorithm, 1e5 precision.
	private static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int shift = 0;
			int result = 0;
			int b;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return points;
	}

	private static class Route extends RouteAbstract {

		private final List<LatLng> path;

		Route(List<LatLng> path) {
			this.path = path;
		}

		@Override
		public List<LatLng> getGeoPointPath(RoutePathSmoothness smoothness) {
			return path;
		}
	}
}
