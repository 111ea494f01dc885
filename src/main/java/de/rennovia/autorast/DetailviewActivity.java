/*
 * Shows one station's details fetched as JSON. onCreate builds the request parameters from the
 * "id" extra, wires three click handlers, then starts two background loads. The banner load fills
 * bannerlink, bannerId and bannerlogo and then sets the banner image. The detail load fills the
 * address fields, image list, service arrays and moredata, then on the UI thread renders an HTML
 * address block into the WebView, fills the cover flow and sizes the service grid. The click
 * handlers read these shared fields, so a tap before the loads finish passes null values or an
 * empty list.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.applidium.shutterbug.FetchableImageView;
import com.fedorvlasov.lazylist.ImageAdapter;

import de.rennovia.coverflow.CoverFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailviewActivity extends Activity {
	
	WebView webview;
	/**
	 * Image URLs taken from the "images" key of each "images" array entry, in order; the cover
	 * flow adapter gets the whole array.
	 */
	String images[];
	/**
	 * The four service arrays are parallel: index i of each comes from the same entry of the
	 * "services" array, and all have its length.
	 */
	String[] service_name;
	String[] service_logo;
	String[] service_textfield1;
	String[] service_textfield2;
	Rennovia rennovia = new Rennovia();
	/**
	 * Label/description pairs that btn_more hands to MoreListviewActivity; cleared and rebuilt on
	 * each detail parse attempt.
	 */
	List<Map<String, String>> moredata = new ArrayList<Map<String, String>>();
	CoverFlow coverflow;
	GridView serviceGrid;
	String title;
	String strasse;
	String plz;
	String ort;
	String bundesland;
	String telefon;
	String fax;
	String email;
	String website;
	String veda;
	String company;
	Bitmap bitmap;
	String latitude;
	String longitude;
	String description;
	String extra_description;
	String extra_label1;
	String extra_label2;
	String extra_label3;
	String extra_description1;
	String extra_description2;
	String extra_description3;
	String bannerlogo;
	/**
	 * Display size in pixels, read once in onCreate; width sizes the cover flow images and both
	 * pick the service grid height tier.
	 */
	int width;
	int height;
	String bannerlink;
	FetchableImageView info_banner;
	Button btn_map,btn_more;
	private String bannerId;
	Map<String, String> group;
	private ProgressDialog mProgressDialog;
	/**
	 * Counts failed detail loads; the post-increment test allows two reloads before the failure
	 * toast.
	 */
	private int retries;
	InternetConnection ic = new InternetConnection();
	/**
	 * Query parameters built once in onCreate and reused unchanged by every detail reload.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	String[] more_label;
	String[] more_description;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.detailview);
		Bundle extra = getIntent().getExtras();
		String id = extra.getString("id");

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("option", "com_rennovia"));
		nameValuePairs.add(new BasicNameValuePair("view", "stationjson"));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		coverflow = (CoverFlow) findViewById(R.id.coverflow);
		webview = (WebView) findViewById(R.id.detail_webview);
		webview.setBackgroundColor(Color.TRANSPARENT);
		DisplayMetrics dm = new DisplayMetrics();
		// Raw pixel size of the default display, so width and height swap when the device is
		// rotated.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width=dm.widthPixels;
		height=dm.heightPixels;
		// A dialog that is never shown, so isShowing() in loadDetailContents and dismiss() in
		// onDestroy always have an object; loadDetailContents replaces it with a shown one.
		mProgressDialog = new ProgressDialog(DetailviewActivity.this);
		serviceGrid = (GridView) findViewById(R.id.grid_service);
		info_banner = (FetchableImageView)findViewById(R.id.img_infoBanner);
		info_banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The banner opens only when online and once the banner load has set a non-empty
				// link; otherwise the tap does nothing and shows no message.
				if(ic.isonline(DetailviewActivity.this)){
					if(bannerlink!=null && !bannerlink.equals("")){
					Intent i = new Intent(DetailviewActivity.this,BannerDetail.class);
					Bundle b = new Bundle();
					b.putString("link", bannerlink);
					b.putString("id", bannerId);
					i.putExtras(b);
					startActivity(i);
					}
				}
				
			}
		});
		btn_more = (Button)findViewById(R.id.btn_mehr);
		btn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flattens moredata into two arrays with matching indices, so label i belongs to
				// description i in MoreListviewActivity.
				more_label=new String[moredata.size()];
				more_description=new String[moredata.size()];
				for(int i=0;i<moredata.size();i++){
					more_label[i]=moredata.get(i).get("label");
					more_description[i]=moredata.get(i).get("description");
				}
				Bundle b = new Bundle();
				b.putStringArray("label", more_label);
				b.putStringArray("description", more_description);
				Intent i = new Intent(DetailviewActivity.this,MoreListviewActivity.class);
				i.putExtras(b);
				startActivity(i);
				
			}
		});
		btn_map = (Button)findViewById(R.id.btn_karte);
		btn_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Coordinates are passed on as the strings received from the server, not parsed
				// here.
				if(ic.isonline(DetailviewActivity.this))
				{
					Intent i = new Intent(DetailviewActivity.this,MapviewDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("title", title);
					b.putString("latitude", latitude);
					b.putString("longitude", longitude);
					b.putString("company", company);
					b.putString("veda", veda);
					i.putExtras(b);
					startActivity(i);
				}
				else{
					Toast.makeText(DetailviewActivity.this,
							"Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT)
							.show();
				}
				
			}
		});
		// Both loads run concurrently and may finish in either order; neither reads the other's
		// fields.
		loadBannerContents();
		loadDetailContents();
		
	}
	
	/**
	 * Fetches banner JSON for this page and device type; fields are written on the background
	 * thread and only read on the UI thread after "success".
	 */
	private void loadBannerContents() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String result = null;
				try {
					String jsonString = rennovia
							.getBannerInfo(
									getResources().getString(R.string.Url),
									getResources().getString(R.string.detailpageid),
									getResources().getString(R.string.devicetype));
					// A null response leaves result null, so onPostExecute leaves the banner image
					// unchanged.
					if (jsonString != null) {
						JSONObject json_banner = new JSONObject(jsonString);
						bannerlink = json_banner.getString("link");
						bannerId = json_banner.getString("id");
						Log.i("link", bannerlink);
						bannerlogo = json_banner.getString("logo").toString();
						Log.i("logo", bannerlogo);
						result = "success";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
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
	
	/**
	 * Shows the progress dialog only if none is up, so a retry keeps the dialog that is already on
	 * screen.
	 */
	private void loadDetailContents() {
		if(!mProgressDialog.isShowing()){
		mProgressDialog = ProgressDialog.show(DetailviewActivity.this, "", "Daten werden geladen!");
		}
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String result = null;
				try {
					String jsonString = rennovia
							.getAllstationData(
									getResources().getString(R.string.Url),nameValuePairs);
					// A network failure or malformed response throws here or on a later key and is
					// caught below, leaving result null.
					JSONObject jsonObj = new JSONObject(jsonString);
					JSONObject jsonobjet = jsonObj.getJSONObject("rennovia");
					JSONArray image_jsonarray = jsonobjet
							.getJSONArray("images");
					Log.i("station", image_jsonarray.toString());
					images = new String[image_jsonarray.length()];
					for (int i = 0; i < image_jsonarray.length(); i++) 
					{
						images[i] = image_jsonarray.getJSONObject(i).getString(
								"images");
					}
					JSONObject details_jsonObject = jsonobjet
							.getJSONObject("detail");
					title = details_jsonObject.getString("title");
					strasse = details_jsonObject.getString("strasse");
					plz = details_jsonObject.getString("plz");
					ort = details_jsonObject.getString("ort");
					bundesland = details_jsonObject.getString("bundesland");
					telefon = details_jsonObject.getString("telefon");
					fax = details_jsonObject.getString("fax");
					email = details_jsonObject.getString("email");
					website = details_jsonObject.getString("website");
					latitude = details_jsonObject.getString("latitude");
					longitude = details_jsonObject.getString("longitude");
					latitude = details_jsonObject.getString("latitude");
					longitude = details_jsonObject.getString("longitude");
					description = details_jsonObject.getString("description");
					company = details_jsonObject.getString("company");
					veda = details_jsonObject.getString("veda");
					extra_description = details_jsonObject.getString("extra_description");
					
					// Only the first object of "extra" is read; an empty array throws and fails
					// the whole load.
					JSONArray extra_jsonArray = jsonobjet.getJSONArray("extra");
					extra_label1 = extra_jsonArray.getJSONObject(0).getString("label1");
					extra_label2 = extra_jsonArray.getJSONObject(0).getString("label2");
					extra_label3 = extra_jsonArray.getJSONObject(0).getString("label3");
					extra_description1 = extra_jsonArray.getJSONObject(0).getString("description1");
					extra_description2 = extra_jsonArray.getJSONObject(0).getString("description2");
					extra_description3 = extra_jsonArray.getJSONObject(0).getString("description3");
					
					// Clearing first keeps retries from appending duplicate entries.
					moredata.clear();
					group = new HashMap<String, String>();
					group.put("label", "Zusatzleistungen");
					group.put("description", extra_description);
					moredata.add(group);
					
					group = new HashMap<String, String>();
					group.put("label", "Informationen");
					group.put("description", description);
					moredata.add(group);

					// The first two entries are always added; each numbered extra is added only
					// with a non-empty description. Example: descriptions "", "x", "" give three
					// entries in total.
					if(extra_description1.length()!=0)
					{
					group = new HashMap<String, String>();
					group.put("label", extra_label1);
					group.put("description", extra_description1);
					moredata.add(group);
					}
					
					if(extra_description2.length()!=0)
					{
					group = new HashMap<String, String>();
					group.put("label", extra_label2);
					group.put("description", extra_description2);
					moredata.add(group);
					}
					
					if(extra_description3.length()!=0)
					{
					group = new HashMap<String, String>();
					group.put("label", extra_label3);
					group.put("description", extra_description3);
					moredata.add(group);
					}
					
					JSONArray service_jsonarray = jsonobjet
							.getJSONArray("services");
					Log.i("station", service_jsonarray.toString());
					service_name = new String[service_jsonarray
							.length()];
					service_logo = new String[service_jsonarray
							.length()];
					service_textfield1 = new String[service_jsonarray
							.length()];
					service_textfield2 = new String[service_jsonarray
							.length()];
					for (int i = 0; i < service_jsonarray.length(); i++) 
					{
						service_name[i] = service_jsonarray
								.getJSONObject(i).getString("name");
						service_logo[i] = service_jsonarray
								.getJSONObject(i).getString("logo");
						service_textfield1[i] = service_jsonarray
								.getJSONObject(i).getString(
										"textfield1");
						service_textfield2[i] = service_jsonarray
								.getJSONObject(i).getString(
										"textfield2");
					}
					result = "success";

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// On a null result the dialog stays up while the load starts again, and closes
				// after the last try.
				if (result != null) {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();

					String detail = "<html><head> "
							+ "</head><body text='#FFFFFF' style='text-align:center; background-color:transparent;'>"
							+ "<font size='3' face='helvetica'><b>" + TextUtils.htmlEncode(title)
							+ "</b></font></br>" 
							+ "<font size='2' face='helvetica'>"
							+ TextUtils.htmlEncode(strasse)
							+ "</br>"
							+ TextUtils.htmlEncode(plz) + " " + TextUtils.htmlEncode(ort) + "</br>" + TextUtils.htmlEncode(bundesland)
							+ "</font></br></br>";
					// Empty phone, fax, email or website values leave out their whole line.
					if(telefon.length()!=0){
					detail = detail + "<font size='2' face='helvetica'>" + "Tel: <a href='tel:"+TextUtils.htmlEncode(telefon)+"' "+"style='color:#fff;text-decoration:none'> "
							+ TextUtils.htmlEncode(telefon) + "</a></font><br>";
					}
					if(fax.length()!=0){
					detail = detail + "<font size='2' face='helvetica'>" + "Fax: <a href='tel:"+TextUtils.htmlEncode(fax)+"' "+"style='color:#fff;text-decoration:none'> "
							+ TextUtils.htmlEncode(fax) + "</a></font><br><br>";
					}
					if(email.length()!=0){
					detail = detail
							+ "<font size='2' face='helvetica'>"
							+ "Email: <a href='mailto:" + TextUtils.htmlEncode(email) + "' style='color:#fff;text-decoration:none'>"
							+ TextUtils.htmlEncode(email) + "</a></font></br>";
					}
					if(website.length()!=0){
					detail = detail
							+ "<font style = 'color:#fff; text-decoration:none' size='2' face='helvetica'>"
							+ "Website: <a href = 'http://" + TextUtils.htmlEncode(website) + "' "
							+ "style='color:#fff;text-decoration:none'> "
							+ TextUtils.htmlEncode(website)
							+ "</a></font>"
							+"</body></html>";
					}
					webview.getSettings().setDefaultTextEncodingName("utf-8");
			    	// software rendering for the webview on API level 11 and above
			    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			    		webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			    	// larger webview text on large screens
			    	Configuration config = getResources().getConfiguration();
			    	// Extra-large screens do not pass this equality test.
			    	if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
			    		WebSettings webSettings = webview.getSettings();
			    		webSettings.setTextSize(WebSettings.TextSize.LARGER);   
			    	}
					// A null base URL means relative links in the markup have no base to resolve
					// against.
					webview.loadDataWithBaseURL(null, detail, "text/html",
							"UTF-8", null);
					// Using CoverFlow Adapter on a Coverflow Widget
					ImageAdapter coverImageAdapter = new ImageAdapter(
							DetailviewActivity.this, images, width);
					coverflow.setAdapter(coverImageAdapter);
					coverflow.setSpacing(20);
					coverflow.setSelection(0, true);
					// Grid height is the number of services times a per-tier pixel figure, halved
					// with integer division. Example: 5 services at 720x1280 skip the first tier
					// (width below 960) and match 640x960, giving 5*120/2 = 300. Rotated to
					// 1280x720, only the 480x800 tier matches: 5*95/2 = 237. Below 240x320 the
					// height is the raw service count.
					int length = service_name.length;
					if(width>=960&&height>=1280){
					length = (length*180)/2;
					}
					else if(width>=640 &&height>=960){
					length = (length*120)/2;					
					}
					else if(width>=480 &&height>=800){
					length = (length*95)/2;
					}
					else if(width>=320 &&height>=480){
					length = (length*70)/2;
					}
					else if(width>=240 &&height>=320){
					length = (length*50)/2;
					}
					// The cast requires the grid's parent to be a LinearLayout.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) serviceGrid.getLayoutParams();  
					lp.height=length;
					serviceGrid.setLayoutParams(lp);
					serviceGrid.setMinimumHeight(length);
					// Using UrlImage Adapter on a GridView
					serviceGrid.setAdapter(new ServiceImageAdapter(
							DetailviewActivity.this, service_name, service_logo, 
							service_textfield1, service_textfield2));

				} 
				else if (retries++ < 2)
				{
					// Failure starts a fresh request, twice at most and not once the screen is
					// gone; moredata is refilled from the start of the list.
					if (!isDestroyed())
						loadDetailContents();
				}
				else
				{
					// After the third failed attempt the dialog is closed and the user is told the
					// server could not be reached.
					mProgressDialog.dismiss();
					Toast.makeText(DetailviewActivity.this,
							"Verbindung zum Server fehlgeschlagen!", Toast.LENGTH_SHORT)
							.show();
				}
			}

		};
		task.execute();
	}

	/**
	 * Dismisses whichever dialog is current so it does not outlive the activity window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mProgressDialog.dismiss();
	}
}
