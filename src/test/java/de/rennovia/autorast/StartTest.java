/*
 * Drives the launcher's splash screen under Robolectric and checks two things it leaves behind:
 * the screen it starts next, and the row count of the services table. Both tests go through
 * afterSplash. It sets up the splash activity, idles the main looper past the splash delay and
 * returns the intent that next reads from the splash. The first test also builds the home screen
 * from that intent and draws it into target/start.png. The second creates the table and calls
 * offline() before the splash runs, then expects the table to stay empty.
 */
package de.rennovia.autorast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's splash refreshes the services table and opens the home menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	static Intent afterSplash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling 4100 ms runs every main-looper task posted within that time, including delayed
		// ones, so a delayed start of the next screen has already fired when next is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		return next(splash);
	}

	@Test
	public void splashRefreshesServicesAndOpensHome() throws Exception {
		Intent home = afterSplash();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		Database db = new Database(context());
		assertEquals(6, db.getServiceData().size());
		db.closeDb();

		Activity shown = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		View root = shown.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown: " + shown.getClass().getSimpleName() + " (screenshot target/start.png)");
	}

	@Test
	public void offlineSplashKeepsTheServicesTable() {
		Database db = new Database(context());
		db.createTable();
		db.closeDb();
		offline();
		Intent home = afterSplash();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		db = new Database(context());
		assertEquals(0, db.getServiceData().size());
		db.closeDb();
	}
}
