// Stand-in for com.applidium.shutterbug.FetchableImageView (Shutterbug image fetching library):
// an ImageView that loads a remote image off the main thread, here by handing on to
// universal-image-loader, and reports the result to its listener.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FetchableImageView extends ImageView {

	public interface FetchableImageViewListener {
		void onImageFetched(Bitmap image, String url);

		void onImageFailure(String url);
	}

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private FetchableImageViewListener mListener;

	public FetchableImageView(Context context) {
		super(context);
	}

	public FetchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(FetchableImageViewListener listener) {
		mListener = listener;
	}

	public void setImage(final String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// SplashActivity initialises the loader; a screen restored without it still needs one.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).build();
		loader.displayImage(url, this, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				report(url, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				report(url, null);
			}
		});
	}

	// The loader may answer at once (cached image, empty url), before the caller has set its
	// listener, so the result is always handed on later and the listener read only then.
	private void report(final String url, final Bitmap image) {
		MAIN_HANDLER.post(new Runnable() {

			@Override
			public void run() {
				FetchableImageViewListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (image != null) {
					listener.onImageFetched(image, url);
				} else {
					listener.onImageFailure(url);
				}
			}
		});
	}
}
