package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.widget.Toast;

final class Audio293081$19 implements Runnable {
	final Audio293081 audio;

	Audio293081$19(Audio293081 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed first. The value 1 is Toast.LENGTH_LONG.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}
}
