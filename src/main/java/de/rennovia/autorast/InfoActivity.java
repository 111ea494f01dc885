/*
 * Shows an info page in a WebView loaded from a URL resource, with a progress dialog that stays up
 * until the page has finished loading, and a tappable banner above it. loadBannerContents fetches
 * the banner's link, id and logo on a background thread through Rennovia.getBannerInfo and stores
 * them in fields. Its onPostExecute then sets the logo, and the click listener reads the link and
 * id to open BannerDetail. Until that fetch succeeds bannerlink is null, so taps on the banner do
 * nothing.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.applidium.shutterbug.FetchableImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity {

	WebView web;
	private String bannerId;
	/**
	 * Rennovia client, used here only to fetch the banner description for this page.
	 */
	Rennovia rennovia = new Rennovia();
	String bannerlink;
	String bannerlogo;
	Bitmap bitmap;
	FetchableImageView info_banner;
	int width;
	int height;
	ProgressDialog pd;
	InternetConnection ic = new InternetConnection();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoview);

		web = (WebView) findViewById(R.id.web_view);
		web.setBackgroundColor(Color.TRANSPARENT);
		
		// setLayerType exists only from API 11, so older devices skip the software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		info_banner = (FetchableImageView) findViewById(R.id.img_infoBanner);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		// Only exceptions thrown while starting the task land here; failures inside the background
		// work are handled in doInBackground.
		try {
			loadBannerContents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		info_banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap needs both a connection and a non-empty link; otherwise it is ignored
				// silently.
				if (ic.isonline(InfoActivity.this)) {
					if (bannerlink != null && !bannerlink.equals("")) {
						Intent i = new Intent(InfoActivity.this,
								BannerDetail.class);
						Bundle b = new Bundle();
						b.putString("link", bannerlink);
						b.putString("id", bannerId);
						i.putExtras(b);
						startActivity(i);
					}
				}
			}
		});

		// Dismissed in onPageFinished once the WebView has loaded, and again in onDestroy.
		pd = ProgressDialog.show(this, "", "Daten werden geladen!");
		
		Configuration config = getResources().getConfiguration();
		
		// Masks out the size bits of screenLayout; only the LARGE class gets bigger text, so
		// XLARGE screens keep the default size.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			WebSettings webSettings = web.getSettings();
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
		}
		
		web.loadUrl(getResources().getString(R.string.infourl).toString());
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load clicked links itself instead of handing
				// them to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}
			}
		});

	}

	private void loadBannerContents() {
		// Runs on a background thread and writes bannerlink, bannerId and bannerlogo before
		// returning, so onPostExecute and later clicks see them.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String s = "";
				try {
					Log.i("jfsd", getResources().getString(R.string.devicetype));
					// Page id and device type come from string resources; the reply must be a JSON
					// object with link, id and logo keys.
					String bannerInfo = rennovia.getBannerInfo(getResources()
							.getString(R.string.Url), getResources().getString(
							R.string.infopageid), getResources().getString(
							R.string.devicetype));

					JSONObject json_banner = new JSONObject(bannerInfo);
					bannerlink = json_banner.getString("link");
					Log.i("link", bannerlink);
					bannerId = json_banner.getString("id");
					bannerlogo = json_banner.getString("logo").toString();
					Log.i("logo", bannerlogo);
					s = "success";

				} catch (JSONException e) {
					e.printStackTrace();
					// A null result tells onPostExecute to leave the banner image unset; fields
					// assigned before the failing key keep their values.
					s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					info_banner.setImage(bannerlogo);
				}
			}
		};
		task.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog so its window does not outlive the activity when the page never
		// finished loading.
		pd.dismiss();
	}
}
