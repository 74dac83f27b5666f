/*
 * When run, closes dialog 3 on the given Audio293081 screen, then shows the
 * unable_to_get_track_info string as a long Toast, using that screen as the Context.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.widget.Toast;

final class Audio293081_TrackInfoErrorRunnable implements Runnable {
	final Audio293081 audio;

	Audio293081_TrackInfoErrorRunnable(Audio293081 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed first.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
