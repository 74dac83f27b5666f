package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved by AudioCacheSaver from the private file FILENAME and broadcasts LOADED
 * with it as AUDIO_CACHE, or CANCELLED or ERROR; FILENAME in each.
 */
public class AudioCacheLoader extends IntentService {
	private static final String EXTRA = "com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.";

	/**
	 * Set when the service is stopped while it works. Set on the main thread, read on the worker.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra(EXTRA + "FILENAME");
		final Intent result = new Intent();
		String event = "ERROR";
		try {
			AudioCacheMap map;
			try {
				final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					map = AudioCacheMap.readFrom(in);
				}
				finally {
					in.close();
				}
			}
			catch (FileNotFoundException e) {
				// No cache was saved under that name yet: it loads as an empty cache, which the
				// service then saves under the name when it is destroyed.
				map = new AudioCacheMap();
			}
			if (cancelled) {
				event = "CANCELLED";
			}
			else {
				result.putExtra(EXTRA + "AUDIO_CACHE", map);
				event = "LOADED";
			}
		}
		catch (IOException | IllegalArgumentException e) {
			// A cut or foreign file: EOF, bad text, or a status name not known.
			e.printStackTrace();
		}
		result.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast." + event);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA + "FILENAME", filename);
		sendBroadcast(result);
	}
}
