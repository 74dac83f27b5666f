package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the phone's ringtone, notification sound or alarm: copies it (an asset from the
 * playlist's folder, or a local file) into the shared folder for that sound type, adds the copy
 * to MediaStore and sets it as the default. Broadcasts RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
	private static final String EXTRA_AUDIO_ITEM = "com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_TYPE";
	private static final String BROADCAST_RINGTONE_SET = "com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_SET";
	private static final String BROADCAST_ERROR = "com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String directory;
		String flag;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
			break;
		case RingtoneManager.TYPE_ALARM:
			directory = Environment.DIRECTORY_ALARMS;
			flag = MediaStore.Audio.AudioColumns.IS_ALARM;
			break;
		default:
			directory = Environment.DIRECTORY_RINGTONES;
			flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
			break;
		}
		String action = BROADCAST_ERROR;
		try {
			File copy = new File(Environment.getExternalStoragePublicDirectory(directory), new File(item.uri).getName());
			ContentResolver resolver = getContentResolver();
			Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					MimeTypeMap.getFileExtensionFromUrl(copy.getName()));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.title);
			values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/*");
			values.put(flag, true);
			// Since Android 10 the media store places the file in the shared folder, under a name of
			// its own, and sets DATA itself. Before, the file is written there directly, DATA names
			// it, and the row of an earlier copy to that path is replaced (DATA is unique).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, copy.getName());
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			}
			else {
				copy.getParentFile().mkdirs();
				resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{copy.getPath()});
				values.put(MediaStore.MediaColumns.DATA, copy.getPath());
			}
			Uri uri = resolver.insert(table, values);
			if (uri != null) {
				// As the screen opens assets: the folder is prefixed only when it is set.
				String assetPath = ((folder != null) && (folder.length() > 0)) ? folder + "/" + item.uri : item.uri;
				try (InputStream in = item.isAsset() ? getAssets().open(assetPath) : new FileInputStream(item.uri);
						OutputStream out = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? resolver.openOutputStream(uri) : new FileOutputStream(copy)) {
					byte[] buffer = new byte[8192];
					for (int count; (count = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, count);
					}
				}
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				action = BROADCAST_RINGTONE_SET;
			}
		}
		catch (IOException | RuntimeException e) {
			// A missing track, storage that cannot be written, or settings the app may not change.
			e.printStackTrace();
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
