package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * The figures a stream server's status page gives: listeners, server status, bitrate (kbps) and the
 * song now playing. empty() is one shared instance; callers compare against it by reference.
 */
public class ShoutcastStats {
	private static final ShoutcastStats EMPTY = new ShoutcastStats(0, 0, 0, 0, 0, 0, "");

	public final int currentListeners;
	public final int status;
	public final int peakListeners;
	public final int maxListeners;
	public final int uniqueListeners;
	public final int bitrate;
	private final String songTitle;

	ShoutcastStats(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public static ShoutcastStats empty() {
		return EMPTY;
	}
}
