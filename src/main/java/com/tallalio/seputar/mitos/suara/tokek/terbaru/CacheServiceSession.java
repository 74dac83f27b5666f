package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * The audio cache as its users see it: items by URL, their status, progress and cached file.
 */
public interface CacheServiceSession {
	/** The item of the URL, or CacheItem.empty() when the URL is not in the cache. */
	CacheItem getItem(String fromUrl);

	/** The folder the cached files are written to. */
	String getCacheDirectory();

	/** Told of every status change; null for none. */
	void setListener(StatusListener listener);

	void setProgress(String fromUrl, int percentage);

	void setProgressAndStatus(String fromUrl, int percentage, CacheItem.CacheStatus status);

	void setStatus(String fromUrl, CacheItem.CacheStatus status);

	void setFilePath(String fromUrl, String filePath);

	void setCached(String fromUrl, boolean cached);

	boolean contains(String fromUrl);

	boolean isCached(String fromUrl);

	/** NONE for a URL not in the cache. */
	CacheItem.CacheStatus getStatus(String fromUrl);

	/** The stored path of the URL's file, "" when none is stored. */
	String getFilePath(String fromUrl);

	/** The name a file downloaded from the URL gets in the cache folder. */
	String getFileName(String fromUrl);

	/** The cache folder joined with getFileName. */
	String buildFilePath(String fromUrl);
}
