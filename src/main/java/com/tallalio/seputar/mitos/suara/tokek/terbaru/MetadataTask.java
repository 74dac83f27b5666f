package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Looks up one source's metadata off the main thread and reports to its Callback from the
 * background thread (callers post their UI work). A cancelled task reports nothing.
 */
public abstract class MetadataTask<P> extends AsyncTask<P, Void, Void> {

	public enum NotFoundReason {
		/** The stream server has no status page. */
		NO_STATUS_PAGE,
		/** The status page is not the comma separated form. */
		INVALID_FORMAT,
		/** The file could not be read as media. */
		NOT_MEDIA
	}

	public interface Callback {
		void onMetadataFound(String url, ShoutcastStats stats);
		void onMetadataNotFound(String url, NotFoundReason reason);
		void onException(String url, Exception exception);
	}

	private final Callback callback;

	MetadataTask(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Returns the source's ShoutcastStats when found, or the NotFoundReason when not.
	 */
	abstract Object read(P source) throws IOException;

	@SafeVarargs
	@Override
	protected final Void doInBackground(P... sources) {
		String url = String.valueOf(sources[0]);
		Object result;
		try {
			result = read(sources[0]);
		}
		catch (IOException e) {
			result = e;
		}
		if (!isCancelled()) {
			if (result instanceof ShoutcastStats) {
				callback.onMetadataFound(url, (ShoutcastStats) result);
			}
			else if (result instanceof NotFoundReason) {
				callback.onMetadataNotFound(url, (NotFoundReason) result);
			}
			else {
				callback.onException(url, (IOException) result);
			}
		}
		return null;
	}

	/**
	 * Reads the tags of a file whose data source is set: a source the retriever knows no mime type
	 * or duration for is not media. A file has no listeners; its stats carry only its title tag and
	 * bitrate (kbps).
	 */
	static Object readFileStats(MediaMetadataRetriever retriever) {
		String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if ((mimeType == null) && (duration == null)) {
			return NotFoundReason.NOT_MEDIA;
		}
		String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		return new ShoutcastStats(0, 0, 0, 0, 0,
				(bitrate != null) ? Integer.parseInt(bitrate) / 1000 : 0,
				(title != null) ? title : "");
	}
}
