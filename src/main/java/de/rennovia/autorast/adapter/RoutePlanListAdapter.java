/*
 * Binds PoiPlaceList entries to poi_place_list_item rows with a title, a search-field line and a
 * distance, as POIPlaceListAdapter does. Unlike that adapter, it loads each row's icon from the
 * entry's own icon URL rather than one shared path. Fetched icons are passed, with the pin height,
 * to POICategoryIcons.setBitmap. setData, setFilterdData and setLocation replace state and call
 * notifyDataSetChanged, so the visible rows are rebound through getView.
 */
package de.rennovia.autorast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import de.rennovia.autorast.POICategoryIcons;
import de.rennovia.autorast.R;
import de.rennovia.autorast.model.PoiPlaceList;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanListAdapter extends BaseAdapter {

	List<PoiPlaceList> listData = new ArrayList<PoiPlaceList>();
	Context context;
	Double currentLat,currentLng;
	private LayoutInflater mInflater;
	String imgPath;
	private int iconHeight;

	public RoutePlanListAdapter(Context context, 
			List<PoiPlaceList> listData, String path,Double lat,Double lng) {
		this.context = context;
		this.listData = listData;
		this.imgPath = path;
		currentLat = lat;
		currentLng = lng;
		mInflater = LayoutInflater.from(context);
		// The cast truncates the float pixel dimension, so 48.75 becomes 48.
		iconHeight = (int) context.getResources().getDimension(R.dimen.map_pin_height);
	}

	/**
	 * setData and setFilterdData behave the same way: each replaces the list reference and
	 * triggers a rebind.
	 */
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
		// Ids equal positions, so they aren't stable across setData or filtering.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookups happen only for a new row; recycled rows reuse the holder
		// stored in their tag.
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
		// Both fields must be non-null. "A1" and "Exit 12" give "A1 | Exit 12", a single non-empty
		// field is shown alone, and two empty fields give "", which clears text left over from a
		// recycled row.
		if(currentPlace.getSearch_field1().length() > 0 && currentPlace.getSearch_field2().length() > 0){
			holder.highway_no.setText(currentPlace.getSearch_field1() + " | " + currentPlace.getSearch_field2());
		}else if(currentPlace.getSearch_field1().length() > 0 || currentPlace.getSearch_field2().length() > 0){
			holder.highway_no.setText(currentPlace.getSearch_field1() + currentPlace.getSearch_field2());
		}
		else {
			holder.highway_no.setText("");
		}
		
		// The recycled image is not reset before setImage, so it keeps its previous picture until
		// the new one is set.
		holder.imageview.setImage(currentPlace.getIcon_url());
		// A fresh listener is set on every bind. Only successful fetches reach POICategoryIcons,
		// and failures are ignored.
		holder.imageview.setListener(new FetchableImageView.FetchableImageViewListener() {
			
			@Override
			public void onImageFetched(Bitmap image, String imageUrl) {
					POICategoryIcons.setBitmap(imageUrl, image, iconHeight);
				
			}
			
			@Override
			public void onImageFailure(String imageUrl) {
			}
		});

		// -1 means the distance isn't known yet and shows "...". Otherwise 12.3 is shown as "12.30
		// km", with the separator taken from the default locale.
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
