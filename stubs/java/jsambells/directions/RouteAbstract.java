// Stand-in for jsambells.directions.RouteAbstract (directions helper library): a route whose
// path is a list of points.
package jsambells.directions;

import java.util.List;

import com.google.android.gms.maps.model.LatLng;

public abstract class RouteAbstract {

	public enum RoutePathSmoothness {
		ROUGH, FINE
	}

	public abstract List<LatLng> getGeoPointPath(RoutePathSmoothness smoothness);
}
