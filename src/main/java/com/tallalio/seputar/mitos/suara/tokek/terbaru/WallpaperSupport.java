package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.res.Resources;

/**
 * Whether this device can take a wallpaper at all.
 */
public final class WallpaperSupport {
	private WallpaperSupport() {
	}

	/**
	 * True when the system runs without its wallpaper service. Read from the system's own
	 * switch for that service, since the caller (a field initialiser) has no Context yet.
	 */
	public static boolean isDisabled() {
		Resources system = Resources.getSystem();
		int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
		return id != 0 && !system.getBoolean(id);
	}
}
