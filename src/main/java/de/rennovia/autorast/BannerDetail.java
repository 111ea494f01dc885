/*
 * Shows a banner's target page in a WebView and reports the click to the backend. onCreate takes
 * the link and id extras and loads the link with zoom, JavaScript, DOM storage and geolocation
 * enabled. A progress dialog stays up until a page finishes loading. When an id is present and the
 * device is online, a background request calls the bannerClick task URL for that id, and its
 * response is only logged.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.rennovia.AppConstant;

public class BannerDetail extends Activity {
	ProgressDialog pd;
	WebView web;
	protected static final String TAG = BannerDetail.class.getName();
	InternetConnection ic = new InternetConnection();
	Rennovia rennovia = new Rennovia();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoview);
		String infourl = getIntent().getExtras().getString("link");
		String bannerId = getIntent().getExtras().getString("id");
		web = (WebView) findViewById(R.id.web_view);

		web.setBackgroundColor(Color.TRANSPARENT);
		pd = ProgressDialog.show(BannerDetail.this, "", "Werden geladen..");
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAppCacheEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		web.getSettings().setGeolocationEnabled(true);
		web.loadUrl(infourl);
		// Returning false from shouldOverrideUrlLoading keeps followed links loading inside this
		// WebView.
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// This runs on every finished page load, but the dialog is dismissed only while it
				// is still showing.
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}

			}
		});
		if (bannerId != null && !bannerId.equals("")) {
			// For id 42 this produces baseURLBanner followed by updateBannerClick&id=42.
			String url = AppConstant.baseURLBanner + AppConstant.bannerClick
					+ bannerId;
			if (ic.isonline(this)) {
				BannerClicked(url);
			} else {
				Toast.makeText(this, "Verbindung zum Server fehlgeschlagen!",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void BannerClicked(final String url) {

		new AsyncTask<String, Void, String>() {
			private String response = null;

			protected String doInBackground(String... paamas) {

				try {
					// Any exception from the request or the logging is printed and null is
					// returned. Nothing reads the task's result.
					response = rennovia.getReuest(url);
					Log.d(TAG, response);
				} catch (Exception e) {
					e.printStackTrace();

					return null;

				}
				return response;
			}

		}.execute();

	}
}
