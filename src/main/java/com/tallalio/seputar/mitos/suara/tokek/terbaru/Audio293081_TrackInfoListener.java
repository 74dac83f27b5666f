/*
 * Fills the host's track-info fields when metadata arrives for one item. Title and description
 * always come from the item; artist, album and year come from the result, or become empty when it
 * is null. The stream field is cleared before dialog 2 opens.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

final class Audio293081_TrackInfoListener implements TrackInfoListener {
	final Audio293081 audio;
	final AudioItem item;

	Audio293081_TrackInfoListener(Audio293081 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.resetTrackInfoState();
		audio.trackInfoTitle = item.title;
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.artist;
			audio.trackInfoAlbum = trackInfo.album;
			audio.trackInfoYear = trackInfo.year;
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.refreshTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.notifyTrackInfoChanged();
		audio.showDialog(2);
	}
}
