package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track. The task owns the descriptor it is run with and closes it.
 */
public class AssetMetadataTask extends MetadataTask<AssetFileDescriptor> {

	public AssetMetadataTask(Callback callback) {
		super(callback);
	}

	@Override
	Object read(AssetFileDescriptor asset) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return readFileStats(retriever);
		}
		catch (RuntimeException e) {
			// setDataSource fails on data it cannot parse.
			return NotFoundReason.NOT_MEDIA;
		}
		finally {
			retriever.release();
			asset.close();
		}
	}
}
