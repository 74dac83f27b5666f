package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * Told of each change of an item's status in the audio cache.
 */
public interface StatusListener {
	void onStatusChanged(String url, CacheItem.CacheStatus status);
}
