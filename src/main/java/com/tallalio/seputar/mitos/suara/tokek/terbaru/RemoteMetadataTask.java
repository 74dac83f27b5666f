package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Reads a live stream's status page, 7.html at the stream URI's scheme, host and port. Its body
 * is "currentListeners,status,peakListeners,maxListeners,uniqueListeners,bitrate,songTitle",
 * and the song title may itself hold commas.
 */
public class RemoteMetadataTask extends MetadataTask<String> {

	/**
	 * Told the stats of a status page, or the error page and status code of a failed request.
	 */
	public interface Listener {
		void onStats(ShoutcastStats stats);
		void onError(String errorHtml, int statusCode);
	}

	public RemoteMetadataTask(Callback callback) {
		super(callback);
	}

	@Override
	Object read(String streamUri) throws IOException {
		URI stream = URI.create(streamUri);
		URL url = new URL(stream.getScheme(), stream.getHost(), stream.getPort(), "/7.html");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// The server answers a player with the stream itself; the page goes to browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return NotFoundReason.NO_STATUS_PAGE;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int count; (count = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, count);
			}
			return parse(body.toString("UTF-8"));
		}
		finally {
			connection.disconnect();
		}
	}

	private static Object parse(String page) {
		String lower = page.toLowerCase();
		int start = lower.indexOf("<body>");
		if (start >= 0) {
			int end = lower.indexOf("</body>", start);
			page = page.substring(start + 6, (end >= 0) ? end : page.length());
		}
		String[] parts = page.trim().split(",", 7);
		if (parts.length < 7) {
			return NotFoundReason.INVALID_FORMAT;
		}
		int[] numbers = new int[6];
		try {
			for (int index = 0; index < 6; index++) {
				numbers[index] = Integer.parseInt(parts[index].trim());
			}
		}
		catch (NumberFormatException e) {
			return NotFoundReason.INVALID_FORMAT;
		}
		return new ShoutcastStats(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
				numbers[5], parts[6]);
	}
}
