package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;

/**
 * The app's name, as the screens show it in shared texts.
 */
public final class SettingsHelper {
	private SettingsHelper() {
	}

	public static int getAppNameResId(Context context) {
		return context.getApplicationInfo().labelRes != 0 ? context.getApplicationInfo().labelRes : R.string.app_name;
	}

	public static String getAppName(Context context, int appNameResId) {
		return context.getString(appNameResId);
	}
}
