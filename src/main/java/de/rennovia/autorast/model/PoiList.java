package de.rennovia.autorast.model;

/**
 * One POI category of the getPOIList answer. selected marks it for the route planning.
 */
public class PoiList {

	private String id;
	private String title;
	private String description;
	private String icon_url;
	private String icon_url_200;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getIcon_url_200() {
		return icon_url_200;
	}

	public void setIcon_url_200(String icon_url_200) {
		this.icon_url_200 = icon_url_200;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
