// Stand-in for the ad network's content ads, which are not part of this app and are not rebuilt
// here. It shows no ad: the content ad layout stays empty.
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
	private AdHelper() {
	}

	public static void setupContentAd(Activity activity, LinearLayout layout) {
	}
}
