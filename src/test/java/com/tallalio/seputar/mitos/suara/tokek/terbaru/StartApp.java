/*
 * Launches every activity that the launcher intent resolves to in this package, after creating the
 * audio and audio-cache services through a SystemDriver so that bindService calls reach them. Each
 * activity is set up and then given rounds of started-intent handling, real sleeps and main-looper
 * time, so that background work settles. The decor view is then laid out at a fixed pixel size.
 * The rows of its recycler and music controls are printed, and it is drawn into a PNG named after
 * the activity class.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start in its host: opens each launcher entry as the launcher does, prints what the
 * screen shows and writes a screenshot to target/screens/. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		SystemDriver system = new SystemDriver();
		// SystemDriver registers a service's binders only when service() first creates it, so both
		// services are created before any activity can bind to them.
		system.service(AudioService.class);
		system.service(AudioCacheService.class);
		// setPackage limits the query to this app's own launcher entries.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		for (ResolveInfo entry : entries) {
			// A copy of the launcher intent aimed at this one activity, so the activity sees the
			// same action and category a launcher would send.
			Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			// asSubclass throws ClassCastException if the entry's class is not an Activity.
			Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Background work (services, thumbnail decoding) gets a moment to finish.
			for (int i = 0; i < 20; i++) {
				// One round runs the started intents, sleeps 50 ms of real time for other threads,
				// then moves the paused main looper 100 ms so delayed posts fire; 20 rounds give
				// about 1 s real and 2 s looper time.
				system.run();
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			}
			View root = activity.getWindow().getDecorView();
			// 720x1280 px is the 360x640 dp qualifier at xhdpi (factor 2), forced EXACTLY so every
			// screen is laid out at that size.
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
			// print returns quietly when the id is absent (null) or not a ViewGroup, so a screen
			// without a list or controls prints only its title line.
			print(root.findViewById(R.id.recycler), "row");
			print(root.findViewById(R.id.music_controls), "control");
			File dir = new File("target/screens");
			dir.mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getSimpleName() + ".png"))) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** One line per child of the group: the texts it shows, or the kind of view it is. */
	private static void print(View group, String label) {
		if (!(group instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) group;
		for (int i = 0; i < parent.getChildCount(); i++) {
			StringBuilder line = new StringBuilder();
			describe(parent.getChildAt(i), line);
			// trim only removes the trailing space; a row with text "A" and an image described
			// "play" prints "A | [play]".
			System.out.println("  " + label + " " + i + ": " + line.toString().trim());
		}
	}

	/**
	 * Appends a depth-first summary of one view. Gone or invisible views are skipped together with
	 * their children, and groups recurse into their children. A TextView with empty text matches
	 * no earlier branch and falls through to the class-name case, for example "[TextView]".
	 */
	private static void describe(View view, StringBuilder line) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(((TextView) view).getText()).append(" | ");
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			line.append('[').append(view.getContentDescription()).append("] ");
		} else if (view instanceof ImageView) {
			line.append("[image").append(((ImageView) view).getDrawable() != null ? "" : ", empty").append("] ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), line);
			}
		} else {
			line.append('[').append(view.getClass().getSimpleName()).append("] ");
		}
	}
}
