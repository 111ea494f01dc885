/*
 * Shows PoiList categories as rows of poi_list_item, each with a title, a description and an icon
 * fetched from the entry's icon URL. setData swaps the list and calls notifyDataSetChanged so the
 * list view rebinds its rows. Each bind attaches a listener that passes a successfully fetched
 * icon to POICategoryIcons.setBitmap. The listener also passes the pin height, which the
 * constructor reads once.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import de.rennovia.autorast.POICategoryIcons;
import de.rennovia.autorast.R;
import de.rennovia.autorast.model.PoiList;

import java.util.List;

public class PoiListAdapter extends BaseAdapter{
	private List<PoiList> data;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	int iconHeight;
	boolean isOnline = false;
	String filePath = "";
	public PoiListAdapter(Context c,List<PoiList> val){
		this.data=val;
		this.context = c;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// getDimension returns pixels as a float, and the cast drops the fraction, so 48.75
		// becomes 48.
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
		// Views are inflated and looked up only once per row view; recycled views get their holder
		// back from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.poi_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.poi_list_category_text);
			holder.desc = (TextView) convertView.findViewById(R.id.poi_list_category_desc);
			holder.image = (FetchableImageView) convertView.findViewById(R.id.poi_icon_imageciew);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
			// Blanks the recycled icon to white first, so the previous row's picture isn't shown
			// while the new URL is fetched.
			holder.image.setImageResource(R.color.white);
		}
		PoiList currentData = data.get(position);
		holder.title.setText(currentData.getTitle());
		holder.desc.setText(currentData.getDescription());
		holder.image.setImage(currentData.getIcon_url());
		
		// A new listener is set on each bind. Failed fetches are ignored, leaving whatever image
		// the view already holds.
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
		
	}

}
