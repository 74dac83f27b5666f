/*
 * Opens the screen an Intent names from the given Activity; the private constructor stops
 * instances being made.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from another one.
 */
public final class ActivityStarter {
	private ActivityStarter() {
	}

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
