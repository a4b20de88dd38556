package com.velterex.xzt;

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

/**
 * The start: launches the app's launcher screen under Robolectric (the host) with the back-end
 * stand-in running, lets the splash pass, prints the screen that shows and saves its screenshot
 * under target/. Run by name (README); surefire's default includes leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		// The splash holds for one second before it starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The next screen is built with the intent the splash started, so its extras arrive as
		// they would in the app.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// Lets work queued on the main thread run before the screenshot is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("Screen shown: " + screen.getClass().getSimpleName());
		System.out.println("Screenshot: " + screenshot(screen, "start"));
	}

	/** Draws the activity's window into target/screenshot-<name>.png. */
	static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window is measured and laid out at exactly 720x1280 so it has a size to draw into
		// the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screenshot.dir system property moves the output folder; it defaults to target.
		File file = new File(System.getProperty("screenshot.dir", "target"), "screenshot-" + name + ".png");
		// The folder may not exist yet; the parent is never null because a parent is passed.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsoluteFile();
	}
}
