/*
 * Hosts a four-tab screen of station lists under a tappable info banner. onCreate reads the pageid
 * extra, starts a background fetch of the banner record, wires the banner click to open
 * BannerDetail, then adds the all, veda, other and company station tabs. The background task fills
 * bannerlink, bannerId and bannerlogo, which the click listener reads later. A tap before the
 * fetch completes finds bannerlink null and does nothing.
 */
package de.rennovia.autorast;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.applidium.shutterbug.FetchableImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AllStationActivity extends TabActivity {
	Rennovia rennovia = new Rennovia();
	InternetConnection ic = new InternetConnection();
	String bannerlogo, bannerlink, pageid;
	FetchableImageView info_banner;
	private String bannerId;
	int width, height;
	Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allstationview);
		// getExtras() must be non-null here, so callers have to start this activity with extras
		// that include pageid.
		this.pageid = getIntent().getExtras().getString("pageid");
		info_banner = (FetchableImageView) findViewById(R.id.img_infoBanner);
		Bundle extras = getIntent().getExtras();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		// loadBannerContents only schedules the task, so this catch covers setup failures, not the
		// network or JSON work.
		try {
			loadBannerContents();

		} catch (Exception c) {
			c.printStackTrace();
		}
		info_banner.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only when online and with a non-empty link loaded does a tap start BannerDetail,
				// passing the link and banner id.
				if (ic.isonline(AllStationActivity.this)) {
					if (bannerlink != null && !bannerlink.equals("")) {
						Intent i = new Intent(AllStationActivity.this,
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

		TabHost tabHost = getTabHost();
		Intent intent;
		intent = new Intent().setClass(this, AllStationListActivity.class);
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		ImageView icon1 = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon1.setImageResource(R.drawable.alltab);

		// Every tab uses an empty tag, so tabs are told apart only by position and their inflated
		// icon indicator.
		TabHost.TabSpec spec = tabHost.newTabSpec("");
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, VedaStationListActivity.class);
		// Only the veda tab receives the incoming extras, pageid among them.
		intent.putExtras(extras);
		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				getTabWidget(), false);
		icon1 = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon1.setImageResource(R.drawable.vedatab);
		spec = tabHost.newTabSpec("");
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, OtherStationListActivity.class);
		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				getTabWidget(), false);
		icon1 = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon1.setImageResource(R.drawable.anderetab);
		spec = tabHost.newTabSpec("");
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, CompanyStationListActivity.class);
		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				getTabWidget(), false);
		icon1 = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon1.setImageResource(R.drawable.betreibertab);
		spec = tabHost.newTabSpec("");
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);

		// Index 1 is the veda tab, the second one added, so the screen opens there.
		tabHost.setCurrentTab(1);

		tabHost.setCurrentTab(1);

	}

	private void loadBannerContents() {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String res = null;

				try {

					String banner;
					banner = rennovia.getBannerInfo(
							getResources().getString(R.string.Url), pageid,
							getResources().getString(R.string.devicetype));
					JSONObject json_banner = new JSONObject(banner);
					bannerlink = json_banner.getString("link");
					Log.i("link", bannerlink);
					bannerId = json_banner.getString("id");
					bannerlogo = json_banner.getString("logo").toString();
					Log.i("logo", bannerlogo);

					res = "success";
				} catch (JSONException e) {

					e.printStackTrace();
				}

				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// A null result means parsing failed, so the banner image is left unset.
				if (result != null) {
					info_banner.setImage(bannerlogo);
				}
			}
		}.execute();
	}

}
