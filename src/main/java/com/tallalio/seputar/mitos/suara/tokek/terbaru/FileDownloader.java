package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one intent at a time on the worker thread, and
 * broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. Every broadcast echoes FROM_URI,
 * TO_PATH and AUTOPLAY. The body goes to TO_PATH.part first and is renamed once complete, so a
 * file at TO_PATH is always whole.
 */
public class FileDownloader extends IntentService {
	private static final String ACTION_CANCEL = "com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.action.CANCEL";
	private static final String BROADCAST = "com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.";
	private static final String EXTRA = "com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.";

	/**
	 * URLs whose download is to stop. Added to on the main thread, read on the worker thread.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// CANCEL is marked here, on the main thread, so it reaches a download running on the worker
		// thread or still queued. The CANCEL is itself queued behind those downloads, and
		// onHandleIntent drops the mark when it gets there.
		if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		if (ACTION_CANCEL.equals(intent.getAction())) {
			cancelled.remove(fromUri);
			return;
		}
		if (cancelled.contains(fromUri)) {
			broadcast(intent, "CANCELLED", null);
			return;
		}
		final File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
		if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
			// Without OVERWRITE a file already at the path is kept, and counts as downloaded.
			broadcast(intent, "DOWNLOADED", null);
			return;
		}
		broadcast(intent, "DOWNLOADING", null);
		final File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (null != accept) {
				connection.setRequestProperty("Accept", accept);
			}
			final int code = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK != code) {
				broadcast(intent, "ERROR", "HTTP " + code + " " + connection.getResponseMessage());
				return;
			}
			// "text/html; charset=utf-8" is compared as "text/html".
			final String type = connection.getContentType();
			final ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			if (null != type && null != refused &&
					refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
				broadcast(intent, "ERROR", "Unacceptable content type " + type);
				return;
			}
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(part);
			try {
				final byte[] buffer = new byte[8192];
				int count;
				while (!cancelled.contains(fromUri) && -1 != (count = in.read(buffer))) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			if (cancelled.contains(fromUri)) {
				part.delete();
				broadcast(intent, "CANCELLED", null);
			}
			else if (part.renameTo(file)) {
				broadcast(intent, "DOWNLOADED", null);
			}
			else {
				part.delete();
				broadcast(intent, "ERROR", "Cannot write " + file);
			}
		}
		catch (IOException e) {
			part.delete();
			broadcast(intent, "ERROR", e.toString());
		}
		finally {
			if (null != connection) {
				connection.disconnect();
			}
		}
	}

	private void broadcast(final Intent request, final String event, final String errorMessage) {
		final Intent result = new Intent(BROADCAST + event);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
		result.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
		result.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		if (null != errorMessage) {
			result.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(result);
	}
}
