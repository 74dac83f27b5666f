/*
 * Fills the host screen's track-info fields for a plain item, using only its title and description
 * and blanking artist, album, year and stream fields, then marks info as showing and opens dialog
 * 2 after removing dialog 3.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

final class Audio293081_ItemInfoRunnable implements Runnable {
	final Audio293081 audio;
	final AudioItem item;

	Audio293081_ItemInfoRunnable(Audio293081 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.resetTrackInfoState();
		audio.notifyTrackInfoChanged();
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.refreshTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
