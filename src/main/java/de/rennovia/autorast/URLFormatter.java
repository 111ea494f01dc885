package de.rennovia.autorast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a place name for use in a URL query.
 */
public class URLFormatter {

	public String getFormatedURL(String place) {
		if (place == null)
			return "";
		try {
			return URLEncoder.encode(place, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return place;
		}
	}
}
