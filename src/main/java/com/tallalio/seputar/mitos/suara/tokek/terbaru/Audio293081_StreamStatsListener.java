/*
 * Forwards stream statistics for one item to the host's track-info display; on error it keeps the
 * error HTML only for status codes -1 and -3 and ignores all other codes.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

final class Audio293081_StreamStatsListener implements RemoteMetadataTask.Listener {
	final Audio293081 audio;
	final AudioItem item;

	Audio293081_StreamStatsListener(Audio293081 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStats(ShoutcastStats stats) {
		audio.showTrackInfo(item, stats);
	}

	@Override
	public final void onError(String errorHtml, int statusCode) {
		switch (statusCode) {
		default:
			return;
		case -1:
		case -3:
			audio.lastErrorHtml = errorHtml;
		}
	}
}
