/*
 * Feeds a station list in which each row shows a title, a highway/exit line and a driving
 * distance. The arrays are parallel and indexed by row position, and getCount follows titles, so
 * every other array must be at least as long. DistanceLoader fetches each row's distance from a
 * distance-matrix request built from the current position and the station's coordinates.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fedorvlasov.lazylist.DistanceLoader;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private String[] title;
	private String[] highway;
	private String[] exit;
	private String[] latitude;
	private String[] longitude;
	private String current_latitude;
	private String current_longitude;

	private LayoutInflater inflater = null;
	public DistanceLoader distanceLoader;

	public LazyAdapter(Activity a, String[] titles, String[] highways,
			String[] exits, String currentlat, String currentLng,
			String[] latitudes, String[] longitudes) {
		activity = a;
		title = titles;
		highway = highways;
		exit = exits;
		latitude = latitudes;
		longitude = longitudes;
		current_latitude = currentlat;
		current_longitude = currentLng;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		distanceLoader = new DistanceLoader(activity.getApplicationContext());
		
	}

	public int getCount() {
		return title.length;
	}

	/**
	 * Returns the position itself rather than station data; getItemId does the same.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses a recycled row when given one and inflates without a parent only for new rows.
		if (convertView == null)
			vi = inflater.inflate(R.layout.station_list_items, null);

		TextView text_title = (TextView) vi.findViewById(R.id.txt_title); 
		text_title.setText(title[position]);
		
		TextView text_highway = (TextView) vi.findViewById(R.id.txt_highway); 
		// For highway "A7" and exit "12" the row reads "A7/12".
		text_highway.setText(highway[position] + "/" +exit[position]);
		
		TextView txt_distance = (TextView) vi.findViewById(R.id.txt_distance);
		// Only the current latitude is checked; without it no request is made and the distance
		// view is left as it is.
		if (current_latitude != null) {
				
			distanceLoader
					.DisplayImage(
							"http://maps.googleapis.com/maps/api/distancematrix/json?origins="
									+ current_latitude
									+ ","
									+ current_longitude
									+ "&destinations="
									+ latitude[position]
									+ ","
									+ longitude[position]
									+ "&mode=driving&sensor=false",
							txt_distance);

		}
		
		return vi;
	}
}
