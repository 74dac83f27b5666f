package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a map from URL to CacheItem. It is read and changed from the main thread and
 * from CacheCleanupTask's worker thread, so the map is only touched while holding this object.
 * Parcels and the saved cache file share one format (writeTo/readFrom); the listener is not part
 * of it.
 */
public class AudioCacheMap implements CacheServiceSession, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private StatusListener listener;

	/**
	 * Returns the item of the URL, added when missing. A null URL names no item and gives null.
	 */
	private CacheItem item(final String fromUrl) {
		CacheItem item = items.get(fromUrl);
		if (null == item && null != fromUrl) {
			item = new CacheItem();
			items.put(fromUrl, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(final String fromUrl) {
		final CacheItem item = items.get(fromUrl);
		return (null != item ? item : CacheItem.empty());
	}

	/**
	 * The app's own folder on external storage, Android/data/<package>/cache/audio, found without a
	 * Context.
	 */
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.tallalio.seputar.mitos.suara.tokek.terbaru/cache/audio").getPath();
	}

	@Override
	public synchronized void setListener(final StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(final String fromUrl, final int percentage) {
		final CacheItem item = item(fromUrl);
		if (null != item) {
			item.progress = percentage;
		}
	}

	@Override
	public void setProgressAndStatus(final String fromUrl, final int percentage, final CacheItem.CacheStatus status) {
		setProgress(fromUrl, percentage);
		setStatus(fromUrl, status);
	}

	/**
	 * The listener hears of the change after the lock is let go, and only when the status differs
	 * from the one stored.
	 */
	@Override
	public void setStatus(final String fromUrl, final CacheItem.CacheStatus status) {
		final StatusListener toTell;
		synchronized (this) {
			final CacheItem item = item(fromUrl);
			if (null == item || item.status == status) {
				return;
			}
			item.status = status;
			toTell = listener;
		}
		if (null != toTell) {
			toTell.onStatusChanged(fromUrl, status);
		}
	}

	@Override
	public synchronized void setFilePath(final String fromUrl, final String filePath) {
		final CacheItem item = item(fromUrl);
		if (null != item) {
			item.filePath = filePath;
		}
	}

	@Override
	public synchronized void setCached(final String fromUrl, final boolean cached) {
		final CacheItem item = item(fromUrl);
		if (null != item) {
			item.cached = cached;
		}
	}

	@Override
	public synchronized boolean contains(final String fromUrl) {
		return items.containsKey(fromUrl);
	}

	@Override
	public boolean isCached(final String fromUrl) {
		return getItem(fromUrl).cached;
	}

	@Override
	public CacheItem.CacheStatus getStatus(final String fromUrl) {
		return getItem(fromUrl).status;
	}

	@Override
	public String getFilePath(final String fromUrl) {
		return getItem(fromUrl).filePath;
	}

	/**
	 * The last path segment keeps the extension players look at, with characters unsafe in a file
	 * name replaced; the hash of the whole URL keeps apart URLs that end alike.
	 * "http://host/a/My Song.mp3" gives e.g. "1f3a2b4c_My_Song.mp3".
	 */
	@Override
	public String getFileName(final String fromUrl) {
		String name = Uri.parse(fromUrl).getLastPathSegment();
		if (null == name || 0 == name.length()) {
			name = "audio";
		}
		return Integer.toHexString(fromUrl.hashCode()) + "_" + name.replaceAll("[^\\w.-]", "_");
	}

	@Override
	public String buildFilePath(final String fromUrl) {
		return new File(getCacheDirectory(), getFileName(fromUrl)).getPath();
	}

	/**
	 * Writes the item count, then per item its URL, cached flag, status name, progress and path.
	 */
	synchronized void writeTo(final DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeBoolean(item.cached);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeUTF(item.filePath);
		}
	}

	/**
	 * Reads what writeTo wrote. A status name this version does not know throws
	 * IllegalArgumentException.
	 */
	static AudioCacheMap readFrom(final DataInputStream in) throws IOException {
		final AudioCacheMap map = new AudioCacheMap();
		for (int count = in.readInt(); 0 < count; count--) {
			final String url = in.readUTF();
			final CacheItem item = new CacheItem();
			item.cached = in.readBoolean();
			item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.filePath = in.readUTF();
			map.items.put(url, item);
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeTo(new DataOutputStream(bytes));
		}
		catch (IOException e) {
			// A ByteArrayOutputStream does not throw.
			throw new IllegalStateException(e);
		}
		dest.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel source) {
			try {
				return readFrom(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
			}
			catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};
}
