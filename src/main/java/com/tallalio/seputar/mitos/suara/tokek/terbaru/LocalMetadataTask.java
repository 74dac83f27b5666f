package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track stored as a file on the device, given its path.
 */
public class LocalMetadataTask extends MetadataTask<String> {

	public LocalMetadataTask(Callback callback) {
		super(callback);
	}

	@Override
	Object read(String path) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return readFileStats(retriever);
		}
		catch (RuntimeException e) {
			// A missing file or data it cannot parse.
			return NotFoundReason.NOT_MEDIA;
		}
		finally {
			retriever.release();
		}
	}
}
