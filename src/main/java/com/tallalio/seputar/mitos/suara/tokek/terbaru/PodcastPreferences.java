package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;

/**
 * Player settings stored in the app's preferences.
 */
public class PodcastPreferences {
	/**
	 * The stored player type, STREAM when none has been stored.
	 */
	public static PlayerType getPlayerType(Context context) {
		String name = context.getSharedPreferences("com.tallalio.seputar.mitos.suara.tokek.terbaru.PodcastPreferences", Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name());
		return PlayerType.valueOf(name);
	}
}
