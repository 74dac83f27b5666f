package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * A track's tags as the info dialog shows them.
 */
public class TrackInfo {
	public final String artist;
	public final String album;
	public final String year;

	public TrackInfo(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}
}
