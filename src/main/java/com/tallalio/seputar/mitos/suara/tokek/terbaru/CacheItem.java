package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * What the audio cache knows of one URL: whether its file is cached, its status, the saved
 * progress and the path of its file.
 */
public class CacheItem {
	/**
	 * Broadcasts carry the name of a status, and receivers read it back with valueOf.
	 */
	public enum CacheStatus {
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	private static final CacheItem EMPTY = new CacheItem();

	public boolean cached;
	public CacheStatus status = CacheStatus.NONE;
	public int progress;
	public String filePath = "";

	/**
	 * The one shared item that stands for a URL not in the cache. It is only read, never changed.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}
}
