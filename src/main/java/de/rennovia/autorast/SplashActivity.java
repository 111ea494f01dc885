/*
 * Splash screen that sets up the global image loader, waits four seconds, prepares the local
 * database and then opens HomeActivity. When a connection is available, it first has Database load
 * all services from the Url resource, using option and view request parameters. When offline, it
 * goes straight to the home screen.
 */
package de.rennovia.autorast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends Activity {

	Database db;
	InternetConnection ic = new InternetConnection();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		db = new Database(SplashActivity.this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .memoryCache(new WeakMemoryCache())
        .discCacheSize(100 * 1024 * 1024).build();

        ImageLoader.getInstance().init(config);
		closeScreen();

	}

	void closeScreen() {
		// The timer runs 4000 ms with a 500 ms tick; onTick does nothing, so only onFinish
		// matters.
		new CountDownTimer(4000, 500) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// Runs before any insert, so the table exists on both the online and the offline
				// path.
				db.createTable();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// add option like component name
				nameValuePairs.add(new BasicNameValuePair("option","com_rennovia"));
				// add view
				nameValuePairs.add(new BasicNameValuePair("view", "servicejson"));

				if (ic.isonline(SplashActivity.this)) {
					// HomeActivity is started only after this call returns.
					db.insertAllService(getResources().getString(R.string.Url),nameValuePairs);
					Intent i = new Intent(SplashActivity.this,HomeActivity.class);
					startActivity(i);
					finish();
				}else {
					Intent i = new Intent(SplashActivity.this,HomeActivity.class);
					startActivity(i);
					finish();
				}
				// finish does not end this method, so the database is closed on both paths after
				// the home screen has been started.
				db.closeDb();
			}
		}.start();
	}
}
