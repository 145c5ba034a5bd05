/*
 * Runs SplashActivity and then follows the chain of started activities, building each one from its
 * own Intent and printing its class and its visible text. The chain ends once 8 seconds pass with
 * nothing new started. The last screen is then laid out at 480 by 800 pixels and drawn into a
 * bitmap saved as PNG; the NATIVE graphics mode is what makes that drawing produce real pixels.
 */
package com.evrolia.haochuanda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evrolia.haochuanda.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the manifest's launcher activity as a device would, brings up every activity
 * the app starts, prints each screen with its text and saves target/last-screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(screen);
		// Each new screen resets the 8 s quiet window, so a chain of starts is followed however
		// long it runs.
		long quietUntil = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < quietUntil) {
			run(100);
			Intent next = nextStarted();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
				// A second of looper time lets queued work and server answers reach the new screen
				// before its text is printed.
				run(1000);
				show(screen);
				quietUntil = System.currentTimeMillis() + 8000;
			}
		}
		View root = screen.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at the bitmap's own 480 by 800 size, so
		// that draw has a size to fill.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/last-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getPath());
	}

	private static void show(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("  shows: " + text(screen));
	}
}
