/*
 * Renders a text page passed in as an HTML fragment, wrapped in a styled document, in a WebView
 * under a label and above a tappable banner. The banner works as in the other detail screens,
 * except that its page id is the pageid extra rather than a string resource. loadBannerContents
 * stores the link, id and logo on a background thread. The click listener opens BannerDetail only
 * once a link has arrived and the device is online.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreDetailActivity extends Activity {

	TextView txt_label;
	WebView web;
	String pageid;
	FetchableImageView info_banner;
	private String bannerId;
	Rennovia rennovia = new Rennovia();
	String bannerlink;
	String bannerlogo;
	Bitmap bitmap;
	int width;
	int height;
	ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moredetailview);

		// pageid, label and description all come from the starting intent's extras; pageid is kept
		// in a field for the banner request.
		pageid = this.getIntent().getExtras().getString("pageid");
		String label = this.getIntent().getExtras().getString("label");
		String description = this.getIntent().getExtras()
				.getString("description");
		 
		web = (WebView) findViewById(R.id.web_view);
		web.setBackgroundColor(Color.TRANSPARENT);
		web.getSettings().setJavaScriptEnabled(true);
		
		
		txt_label = (TextView) findViewById(R.id.txt_label);
		txt_label.setText(label);

		// The style draws an arrow image beside each item of lists with class yellow and sets the
		// body font; the fragment is inserted unchanged between the body tags.
		description = "<html> <head> <style>.yellow li { background-image:url('/images/rennovia/assets/arrow.png'); background-repeat:no-repeat; display:block;   background-position:0px 5px; padding-left:15px;   line-height:15px;list-style-type:none; }ul.yellow {margin:0px;padding:0px;}</style></head> <body style ='font-family:helvetica;font-size:13px;'> "
				+ description + " </body></html>";
		
		Configuration config = getResources().getConfiguration();
		
		// Same size test as the info page: only the LARGE class gets bigger text.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			WebSettings webSettings = web.getSettings();
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
		}
		
		
		// A base URL is given so the relative image path in the style resolves against it; the
		// trailing null sets no history URL.
		web.loadDataWithBaseURL("http://www.roadside-info.example", description,
				"text/html", "UTF-8", null);

		info_banner = (FetchableImageView) findViewById(R.id.img_infoBanner);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		try {
			loadBannerContents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		info_banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh InternetConnection on each tap.
				if (new InternetConnection().isonline(MoreDetailActivity.this)) {
					if (bannerlink != null && !bannerlink.equals("")) {
						Intent i = new Intent(MoreDetailActivity.this,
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
	}

	private void loadBannerContents() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String s = "";
				try {

					// Unlike the other screens, the page id sent is the one passed in by the
					// caller.
					String bannerInfo = rennovia.getBannerInfo(getResources()
							.getString(R.string.Url), pageid, getResources()
							.getString(R.string.devicetype));

					JSONObject json_banner = new JSONObject(bannerInfo);
					bannerlink = json_banner.getString("link");
					Log.i("link", bannerlink);
					bannerId = json_banner.getString("id");
					bannerlogo = json_banner.getString("logo").toString();
					Log.i("logo", bannerlogo);
					s = "success";

				} catch (JSONException e) {
					e.printStackTrace();
					// Returning null keeps the banner image empty; the link may already be set if
					// only a later key was missing.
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
}
