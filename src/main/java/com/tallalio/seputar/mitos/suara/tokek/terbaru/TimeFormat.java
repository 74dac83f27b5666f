package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import java.util.Locale;

public class TimeFormat {
	/**
	 * Milliseconds as m:ss, or h:mm:ss once there are hours: 65000 gives "1:05", 3665000 gives
	 * "1:01:05".
	 */
	public static String format(int ms) {
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
