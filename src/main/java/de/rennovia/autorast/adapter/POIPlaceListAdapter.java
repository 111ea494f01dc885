/*
 * Binds a list of PoiPlaceList entries to rows of poi_place_list_item, one row per entry in list
 * order. Callers replace the list through setData or setFilterdData, or pass new coordinates
 * through setLocation. Each of these calls notifyDataSetChanged, so the attached list view asks
 * getView again for its visible rows. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag. It fills in the title, a combined search-field line, the shared icon and a
 * distance label.
 */
package de.rennovia.autorast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import de.rennovia.autorast.R;
import de.rennovia.autorast.model.PoiPlaceList;

import java.util.ArrayList;
import java.util.List;

public class POIPlaceListAdapter extends BaseAdapter {

	/**
	 * The setters assign the caller's list by reference, so later changes the caller makes to that
	 * list show up at the next redraw.
	 */
	List<PoiPlaceList> listData = new ArrayList<PoiPlaceList>();
	Context context;
	Double currentLat,currentLng;
	private LayoutInflater mInflater;
	String imgPath;

	public POIPlaceListAdapter(Context context, 
			List<PoiPlaceList> listData, String path,Double lat,Double lng) {
		this.context = context;
		this.listData = listData;
		this.imgPath = path;
		currentLat = lat;
		currentLng = lng;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<PoiPlaceList> data){
		listData = data;
		notifyDataSetChanged();
	}

	public void setFilterdData(List<PoiPlaceList> listData1){
		this.listData= listData1;
		notifyDataSetChanged();
	}
	
	public void setLocation(Double lat,Double lng) {
		
		currentLat = lat;
		currentLng = lng;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public PoiPlaceList getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is replaced or filtered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is created and tagged only on first inflation, so every recycled row already
		// carries one.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.poi_place_list_item, null);
			holder =new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.poi_placelist_name);
			holder.highway_no = (TextView) convertView.findViewById(R.id.poi_placelist_address);
			holder.distance = (TextView) convertView.findViewById(R.id.poi_placelist_distance);
			holder.imageview = (FetchableImageView) convertView.findViewById(R.id.poi_place_icon_imageview);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		PoiPlaceList currentPlace = listData.get(position);
		holder.title.setText(currentPlace.getTitle());
		// Both fields must be non-null, since length() is called on each. With "A1" and "Exit 12"
		// the line reads "A1 | Exit 12". With only one field non-empty it shows that one alone.
		// With neither it is set to "", so a recycled row drops its old text.
		if(currentPlace.getSearch_field1().length() > 0 && currentPlace.getSearch_field2().length() > 0){
			holder.highway_no.setText(currentPlace.getSearch_field1() + " | " + currentPlace.getSearch_field2());
		}else if(currentPlace.getSearch_field1().length() > 0 || currentPlace.getSearch_field2().length() > 0){
			holder.highway_no.setText(currentPlace.getSearch_field1() + currentPlace.getSearch_field2());
		}
		else {
			holder.highway_no.setText("");
		}
		
		// Every row gets the same icon, taken from the path passed to the constructor.
		holder.imageview.setImage(imgPath);
		// -1 marks a distance not yet known and shows "...". Otherwise 12.3 becomes "12.30 km",
		// with the decimal separator following the default locale, e.g. "12,30 km" in German.
		if(currentPlace.getDistance() != -1){
			holder.distance.setText(String.format("%.2f", currentPlace.getDistance()) + " km");
		}else {
			holder.distance.setText("...");
		}
		
		return convertView;	
	}
	static class ViewHolder {
		TextView title;
		TextView POIType;
		TextView highway_no;
		TextView distance;
		FetchableImageView imageview;
	}
}
