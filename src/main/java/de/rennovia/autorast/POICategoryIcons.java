/*
 * Caches one icon per URL for the whole process, scaled to the requested height with its aspect
 * ratio kept, and the first bitmap stored for a URL is kept.
 */
package de.rennovia.autorast;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class POICategoryIcons {
	
	static Map<String,Bitmap> myPictures = new HashMap<String, Bitmap>();
	
	public static void setBitmap(String iconUrl, Bitmap theBitmap,int iconHeight){
		double resizeFactor;
		if(theBitmap!=null && myPictures.get(iconUrl)==null ){
			resizeFactor = (double) theBitmap.getHeight()/(double) theBitmap.getWidth();
			int scaledHeight=iconHeight;
			// For a 200-wide, 100-high source and iconHeight 40, the factor is 0.5, which gives a
			// width of 80.
			int scaledWidth = (int) (iconHeight/resizeFactor);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(theBitmap, scaledWidth, scaledHeight, false);
			myPictures.put(iconUrl,scaledBitmap);
		}
		
	}
	
	public static Bitmap getBitmap(String iconUrl){
		return myPictures.get(iconUrl);
	}

}
