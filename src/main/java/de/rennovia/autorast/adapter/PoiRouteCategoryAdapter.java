/*
 * Uses the same row binding as PoiListAdapter over poi_list_item, plus a background that marks
 * selected categories for route planning. isSelected is read from each PoiList on every bind, so
 * the highlight changes only when a row is bound again, such as after setData. Fetched icons go to
 * POICategoryIcons.setBitmap with the pin height read once in the constructor.
 */
package de.rennovia.autorast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.rennovia.autorast.POICategoryIcons;
import de.rennovia.autorast.R;
import de.rennovia.autorast.model.PoiList;

import java.util.List;

public class PoiRouteCategoryAdapter extends BaseAdapter{
	private List<PoiList> data;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	int iconHeight;
	boolean isOnline = false;
	String filePath = "";
	public PoiRouteCategoryAdapter(Context c,List<PoiList> val){
		this.data=val;
		this.context = c;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The float pixel size is truncated by the cast, so 48.75 becomes 48.
		iconHeight = (int) context.getResources().getDimension(R.dimen.map_pin_height);
		
	}
	public void setData(List<PoiList> val){
		this.data = val;
		notifyDataSetChanged();
	}
	
	
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.poi_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.poi_list_category_text);
			holder.desc = (TextView) convertView.findViewById(R.id.poi_list_category_desc);
			holder.image = (FetchableImageView) convertView.findViewById(R.id.poi_icon_imageciew);
			// The row layout is kept in the holder so its background can be switched on each bind
			// without another lookup.
			holder.layout = (LinearLayout) convertView.findViewById(R.id.poirouteplanning_row_layout);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
			// Resets the recycled icon to white so the old category icon doesn't linger while the
			// new one loads.
			holder.image.setImageResource(R.color.white);
		}
		PoiList currentData = data.get(position);
		// Both branches set a background, so a recycled row never keeps the highlight of the entry
		// it showed before.
		if(currentData.isSelected()){
			holder.layout.setBackgroundResource(R.drawable.poiroute_rowselected_background);
		}
		else{
			holder.layout.setBackgroundResource(R.drawable.poiroute_row_background);
		}
		holder.title.setText(currentData.getTitle());
		holder.desc.setText(currentData.getDescription());
		holder.image.setImage(currentData.getIcon_url());
		
		// The listener is replaced on each bind. Only successful fetches are forwarded, and
		// failures are ignored.
		holder.image.setListener(new FetchableImageView.FetchableImageViewListener() {
			
			@Override
			public void onImageFetched(Bitmap image, String imageUrl) {
					POICategoryIcons.setBitmap(imageUrl, image, iconHeight);
				
			}
			
			@Override
			public void onImageFailure(String imageUrl) {
			}
		});
		return convertView;	
	}
	
	static class ViewHolder {
		TextView title;
		TextView desc;
		FetchableImageView image;
		LinearLayout layout;
		
	}


}
