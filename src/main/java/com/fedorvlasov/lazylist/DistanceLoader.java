package com.fedorvlasov.lazylist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import de.rennovia.autorast.Rennovia;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a row's distance text from a distance-matrix URL, off the main thread and cached by
 * URL. Works like ImageLoader, with the driving distance text in place of an image.
 */
public class DistanceLoader {

	private Map<String, String> memoryCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	// the url each view wants now; a late answer for an older url is dropped
	private Map<TextView, String> textViews = Collections
			.synchronizedMap(new WeakHashMap<TextView, String>());
	private ExecutorService executorService;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Rennovia rennovia = new Rennovia();

	public DistanceLoader(Context context) {
		executorService = Executors.newFixedThreadPool(5);
	}

	public void DisplayImage(String url, TextView textView) {
		textViews.put(textView, url);
		String distance = memoryCache.get(url);
		if (distance != null) {
			textView.setText(distance);
		} else {
			// a recycled row must not show another station's distance meanwhile
			textView.setText("");
			executorService.submit(new DistanceFetcher(url, textView));
		}
	}

	// rows[0].elements[0].distance.text, null when the answer is not OK
	private String getDistance(String url) {
		try {
			JSONObject json = new JSONObject(rennovia.getReuest(url));
			if (!"OK".equals(json.getString("status")))
				return null;
			JSONObject element = json.getJSONArray("rows").getJSONObject(0)
					.getJSONArray("elements").getJSONObject(0);
			if (!"OK".equals(element.getString("status")))
				return null;
			return element.getJSONObject("distance").getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean textViewReused(String url, TextView textView) {
		String tag = textViews.get(textView);
		return tag == null || !tag.equals(url);
	}

	class DistanceFetcher implements Runnable {
		String url;
		TextView textView;

		DistanceFetcher(String url, TextView textView) {
			this.url = url;
			this.textView = textView;
		}

		public void run() {
			if (textViewReused(url, textView))
				return;
			final String distance = getDistance(url);
			if (distance == null)
				return;
			memoryCache.put(url, distance);
			handler.post(new Runnable() {
				public void run() {
					if (!textViewReused(url, textView))
						textView.setText(distance);
				}
			});
		}
	}
}
