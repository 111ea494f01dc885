/*
 * Shows a list of labelled entries passed in by the launching intent, with a banner loaded in the
 * background. onCreate reads the "label" and "description" string arrays, adds one table row per
 * label, commits the table, then starts the banner fetch. A row tap opens MoreDetailActivity with
 * that row's label, description and a page id derived from the row index. A banner tap opens
 * BannerDetail once the fetch has stored a link, and the background task and both click handlers
 * share the banner fields.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import br.com.dina.ui.widget.UITableView;

import com.applidium.shutterbug.FetchableImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreListviewActivity extends Activity {

	
	Rennovia rennovia=new Rennovia();
	 String more_lable[];
	 String more_description[];
	UITableView tableView;
	private String bannerId;
	FetchableImageView info_banner;
	String bannerlink;
	String bannerlogo;
	int width;
	int height;
	Bitmap bitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.morelistview );
		
		Bundle b=this.getIntent().getExtras();
		// The launching intent must carry a "label" array, or this line throws. The "description"
		// array is indexed by the same row positions, so it needs at least as many entries as
		// there are labels.
		more_lable=new String[b.getStringArray("label").length];
		more_description=new String[b.getStringArray("label").length];
		
		more_lable=b.getStringArray("label");
		more_description=b.getStringArray("description");
		
		tableView=(UITableView )findViewById(R.id.more_listview) ;
		// Rows have to be added before commit so that the table draws them.
		createList();
		   Log.d("MainActivity", "total items: " + tableView.getCount()); 
	        
	        tableView.commit();
	        
	        info_banner = (FetchableImageView)findViewById(R.id.img_infoBanner);
			 
			  
			  DisplayMetrics displaymetrics = new DisplayMetrics();
		      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		       // width and height are stored here but are not read anywhere in this class.
		       width = displaymetrics.widthPixels;
			   height = displaymetrics.heightPixels;
			  
			   loadBannerContents();
	        
	        info_banner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					InternetConnection ic=new InternetConnection();
					// Covers a tap that comes before the background fetch has stored a link, as
					// well as an empty link or no connection.
					if(ic.isonline(MoreListviewActivity.this) && bannerlink!= null && !bannerlink.equals("")){
						
						Intent i=new Intent(MoreListviewActivity.this, BannerDetail.class);
						
						Bundle b=new Bundle();
						b.putString("link", bannerlink);
						b.putString("id", bannerId);
						i.putExtras(b);
						startActivity(i);
					}
					
				}
			});
	        
	 
	}

	private void loadBannerContents() {
		  AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

		      
				@Override
		        protected String doInBackground(String... params) {
					
		        	String result = null;
		      
		      
					String bannerinfo ="";
		      
		            try {
		            	  // This runs on a worker thread, and the fields it writes are later read
		            	  // on the main thread by onPostExecute and the banner click handler. If
		            	  // the response is not valid JSON or lacks "link", "id" or "logo", result
		            	  // stays null and no image is set.
		            	  bannerinfo = rennovia.getBannerInfo(getResources().getString(R.string.Url), getResources().getString(R.string.morepageid), getResources().getString(R.string.devicetype));
		                 	
						JSONObject json_banner=new JSONObject(bannerinfo);
						bannerlink=json_banner.getString("link");
						Log.i("link", bannerlink);
						bannerId=json_banner.getString("id");
						
						bannerlogo=json_banner.getString("logo").toString();
						Log.i("logo", bannerlogo);
						result="sucess";
						
						
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
		            
		            return result;
		        }

		      

		        @Override
		        protected void onPostExecute(String result) {
		            super.onPostExecute(result);

		          if(result!=null){
		        	  	// This is only reached when all three keys were parsed, so bannerlogo is
		        	  	// set.
		        	  	info_banner.setImage(bannerlogo);
		        	  
		            }
		          }

		    };
		   
		    asyncTask.execute();	
		}
	
	private void createList() {
        // Create a customized ClickListener
       CustomClickListener listener = new CustomClickListener();

       tableView.setClickListener(listener);

       // Labels are added in array order, so the index handed to CustomClickListener matches
       // positions in more_lable and more_description.
       for(int i=0;i<more_lable.length;i++){
    	   tableView.addBasicItem(more_lable[i]);
       }
      
   }
	
	private class CustomClickListener implements UITableView.ClickListener {

        @Override
       public void onClick(int index) {

        	// Row page ids follow the configured morepageid. With morepageid "10", row 0 gets "11"
        	// and row 2 gets "13". The resource must parse as an integer, or parseInt throws.
        	String index_up=Integer.toString(Integer.parseInt(getResources().getString(R.string.morepageid))+1+index);
        	
        	
        	Intent i=new Intent(MoreListviewActivity.this, MoreDetailActivity.class);
        	
        	Bundle b=new  Bundle();
        	b.putString("pageid", index_up);
        	b.putString("label",more_lable[index] );
        	b.putString("description", more_description[index]);
        	
        	i.putExtras(b);
        	
        	startActivity(i);
        	
            
        }

    }

}
