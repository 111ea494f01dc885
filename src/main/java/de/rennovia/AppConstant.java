/*
 * Holds a result code and two backend base URLs, plus task query suffixes that are appended to
 * them to form request addresses, for example baseURLBanner plus bannerClick plus a banner id.
 */
package de.rennovia;

public class AppConstant {
	public static final int SUCCESS = 1;
	public static final String baseURLBanner = "http://www.app-backend.example/index.html/?option=com_rennovia&task=";
	public static final String baseURL = "http://www.app-backend.example/index.html/?option=com_driversapp&task=";
	public static final String POI_listing_API = "POIListing&format=json";
	public static final String POI_detail_API = "POIPlaceDetail&format=json";
	public static final String routeplan_places = "RoutePlanning&format=json";
	public static final String POI_API = "getPOIList&format=json";
    public static final String bannerClick = "updateBannerClick&id=";
}
