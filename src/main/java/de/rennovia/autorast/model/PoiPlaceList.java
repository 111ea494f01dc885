package de.rennovia.autorast.model;

import java.util.Locale;

/**
 * One POI place of a place list or route plan. distance is in km, -1 while unknown.
 */
public class PoiPlaceList {

	private String latitude;
	private String longitude;
	private String place_id;
	private String highway;
	private String title;
	private String address;
	private String search_field1;
	private String search_field2;
	private String icon_url;
	private double distance = -1;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public void setHighway(String highway) {
		this.highway = highway;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSearch_field1() {
		return search_field1;
	}

	public void setSearch_field1(String search_field1) {
		this.search_field1 = search_field1;
	}

	public String getSearch_field2() {
		return search_field2;
	}

	public void setSearch_field2(String search_field2) {
		this.search_field2 = search_field2;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	// the searchable text, lower case, as the place list filter compares it
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (String field : new String[] { title, address, highway,
				search_field1, search_field2 }) {
			if (field != null) {
				if (text.length() > 0)
					text.append(' ');
				text.append(field);
			}
		}
		return text.toString().toLowerCase(Locale.GERMAN);
	}
}
