package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

/**
 * Tells whether the "Set as" chooser can be used and opens the system's wallpaper picker when it cannot.
 */
public final class SetAsHelper {
	private SetAsHelper() {
	}

	/**
	 * The chooser is handed a copy of the photo in shared storage, so it works only while
	 * that storage is mounted.
	 */
	public static boolean isChooserSupported() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether an activity answers the system's wallpaper picker intent.
	 */
	public static boolean hasFallback() {
		Context context = currentApplication();
		return context != null && pickerIntent().resolveActivity(context.getPackageManager()) != null;
	}

	public static void openFallback(Activity activity) {
		activity.startActivity(pickerIntent());
	}

	private static Intent pickerIntent() {
		return new Intent(Intent.ACTION_SET_WALLPAPER);
	}

	// The callers pass no Context: ask the process for its running Application
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch(Exception e) {
			return null;
		}
	}
}
