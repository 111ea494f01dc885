/*
 * Returns the distance in meters between StartP and the point (lat2, lon2), measured by
 * Location.distanceTo on two provider-less Location objects.
 */
package de.rennovia.autorast;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class DistanceCalculator {
	
	public double CalculationByDistance(double lat2, double lon2,LatLng StartP) 
    {
        double lat1 = StartP.latitude;
        double lon1 = StartP.longitude;
         Location startloc = new Location("");
	        Location endloc = new Location("");
	        startloc.setLatitude(lat1);
	        startloc.setLongitude(lon1);
	        endloc.setLatitude(lat2);
	        endloc.setLongitude(lon2);
        
        // distanceTo yields a float, which is widened to the double return value.
        return endloc.distanceTo(startloc);
    }

}
