// Stand-in for the ad network's banner loader, which is not part of this app and is not rebuilt
// here. It loads and shows no ad: the banner layout stays empty.
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
	private AdLoader() {
	}

	public static void loadBanner(Activity activity, LinearLayout layout) {
	}

	public static void resume() {
	}
}
