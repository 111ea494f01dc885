/*
 * Names the shared-preferences file and the keys stored in it. Both activities shown here read the
 * current position under PREFS_CURRENT_LATITUDE and PREFS_CURRENT_LONGITUDE.
 */
package de.rennovia.autorast;

public class PrefernceData {

	public static final String PREFS_NAME = "Rennovia";
	public static final String PREFS_COMPANY_ID = "companyId";
	public static final String PREFS_COMPANY_NAME = "companyName";
	public static final String PREF_POINT = "point";
	public static final String PREFS_SOURCE = "source";
	public static final String PREFS_DESTINATION = "destination";
	public static final String PREFS_DESTINATION_LATITUDE = "destinationLatitude";
	public static final String PREFS_DESTINATION_LONGITUDE = "destinationLogitude";
	public static final String PREFS_FIRSTTIME = "firsttime";
	public static final String PREFS_SELECT_LATITUDE = "selectLatitude";
	public static final String PREFS_SELECT_LONGITUDE = "selectLongitude";
	/**
	 * Values under these two keys are strings parsed with Double.parseDouble. An empty string is
	 * treated as no position.
	 */
	public static final String PREFS_CURRENT_LATITUDE = "currentLatitude";
	public static final String PREFS_CURRENT_LONGITUDE = "currentLogitude";
	protected static final String POI_LIST_ITEMS = "list_of_poi";
	public static final String PREFS_CURRENT_VIEW = "currentView";
}
