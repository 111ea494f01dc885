package de.rennovia.autorast;

/**
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "de.rennovia.autorast.permission.MAPS_RECEIVE";
	}
}
