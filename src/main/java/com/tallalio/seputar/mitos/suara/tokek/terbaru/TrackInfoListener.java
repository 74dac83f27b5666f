package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * Receives a track's tags once they are read; trackInfo is null when none were found.
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo trackInfo);
}
