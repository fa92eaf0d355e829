/*
 * Builds and sets up MainActivity under Robolectric, then for three seconds drains the main
 * looper. Whenever the screen in front has started another activity, it builds that activity from
 * the same intent and makes it the screen in front. Afterwards it prints that screen's class name
 * and texts, and measures and lays out its decor view at 720 by 1280. It then draws the view into
 * a bitmap and writes the bitmap as a PNG to target/screen.png.
 */
package com.lm.robin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lm.robin.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the stand-in server, then the launcher activity MainActivity as its users open it,
 * following the activity it starts; prints the foreground screen and writes target/screen.png.
 * Run with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends JobSupport {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server: " + System.getProperty("robin.server"));
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loop always runs the full three seconds rather than stopping once nothing new
		// starts, so a chain of launches inside that window is followed; a launch after it is not.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Only the screen in front is asked, and getNextStartedActivity consumes the intent,
			// so each started activity is built once.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			Thread.sleep(20);
		}
		View decor = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("texts: " + texts(decor));
		// The decor view is not attached to a real window here, so it is measured and laid out at
		// exactly 720 by 1280 first; otherwise it would draw at zero size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target directory, so it must already exist or this
		// throws.
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
