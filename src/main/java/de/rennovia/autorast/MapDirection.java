package de.rennovia.autorast;

import com.google.android.gms.maps.model.LatLng;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches a route from the directions web service (XML) and turns it into a list of points.
 */
public class MapDirection {

	// the directions answer as a DOM document, null when it cannot be fetched or parsed
	public Document getDocument(LatLng start, LatLng end, String mode) {
		String url = "http://maps.googleapis.com/maps/api/directions/xml?origin="
				+ start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=" + mode;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(new Rennovia()
					.getReuest(url))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// per step: its start, the points of its polyline, its end
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null)
			return points;
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLocation(step, "start_location"));
			Element polyline = (Element) step.getElementsByTagName("polyline")
					.item(0);
			points.addAll(decodePoly(polyline.getElementsByTagName("points")
					.item(0).getTextContent()));
			points.add(getLocation(step, "end_location"));
		}
		return points;
	}

	private LatLng getLocation(Element step, String name) {
		Element location = (Element) step.getElementsByTagName(name).item(0);
		double lat = Double.parseDouble(location.getElementsByTagName("lat")
				.item(0).getTextContent().trim());
		double lng = Double.parseDouble(location.getElementsByTagName("lng")
				.item(0).getTextContent().trim());
		return new LatLng(lat, lng);
	}

	// Google's encoded polyline algorithm, 1e5 precision
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		encoded = encoded.trim();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
