/*
 * Feeds a CoverFlow widget with one new ImageView per entry of the image name array, asking the
 * shared ImageLoader to fill each view from the coverflowurl string resource followed by that
 * name. The screen width given at construction picks a fixed item size, and getScale gives a size
 * factor that halves with each step away from the center.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.rennovia.autorast.R;
import de.rennovia.coverflow.CoverFlow;

import java.io.FileInputStream;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private FileInputStream fis;
	int mGalleryItemBackground;
	private String[] images;
	private ImageView[] mImages;
	public ImageLoader imageLoader;
	int width;
	public ImageAdapter(Context c, String[] imagelist,int width) {
		mContext = c;		
		mImages = new ImageView[imagelist.length];
		this.images = imagelist;
		imageLoader=new ImageLoader(mContext.getApplicationContext());
		this.width= width;
	}

	public int getCount() {
		return images.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new view is created on every call and convertView is ignored, so no item view is recycled
	 * between positions.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		 
        imageLoader.DisplayImage(mContext.getResources().getString(R.string.coverflowurl)+images[position], i);
        // Thresholds are tested from widest down and the first match wins: a width of 700 fails
        // 960 and gets 400 x 290, while a width below 240 gets no layout params at all.
        if (width >= 960) {
			i.setLayoutParams(new CoverFlow.LayoutParams(600, 400));
		} else if (width >= 640 ) {
			i.setLayoutParams(new CoverFlow.LayoutParams(400, 290));
		} else if (width >= 480 ) {
			i.setLayoutParams(new CoverFlow.LayoutParams(320, 220));
		} else if (width >= 320 ) {
			i.setLayoutParams(new CoverFlow.LayoutParams(230, 150));
		} else if (width >= 240) {
			i.setLayoutParams(new CoverFlow.LayoutParams(150, 100));
		}
       
		i.setScaleType(ImageView.ScaleType.FIT_XY);

		return i;
	}

	
	/**
	 * Returns the scale of an item at the given offset from the center
	 */
	
	 
	 public float getScale(boolean focused, int offset) {
         // The factor is 1 / 2^|offset|: offset 0 gives 1, offset -2 gives 0.25. The max with 0
         // never changes this always-positive result.
         return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
     }
}
