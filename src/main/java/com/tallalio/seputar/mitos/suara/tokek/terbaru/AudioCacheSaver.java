package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map of each intent to the private file FILENAME and broadcasts SAVED,
 * CANCELLED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	private static final String EXTRA = "com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.";

	/**
	 * Set when the service is stopped while it works. Set on the main thread, read on the worker.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra(EXTRA + "FILENAME");
		final AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
		String event = "ERROR";
		try {
			// The map is written out in memory first, so a cancelled save leaves the old file whole.
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			map.writeTo(new DataOutputStream(bytes));
			if (cancelled) {
				event = "CANCELLED";
			}
			else {
				final OutputStream out = openFileOutput(filename, MODE_PRIVATE);
				try {
					bytes.writeTo(out);
				}
				finally {
					out.close();
				}
				event = "SAVED";
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		final Intent result = new Intent("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast." + event);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA + "FILENAME", filename);
		sendBroadcast(result);
	}
}
