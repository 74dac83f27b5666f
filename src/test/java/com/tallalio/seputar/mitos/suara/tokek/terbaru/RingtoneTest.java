package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	private final TrackInfoTest screen = new TrackInfoTest();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void allowWriteSettings(boolean allowed) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	/** The MediaStore row the service added last. */
	private ContentValues lastRow() {
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		return rows.get(rows.size() - 1).getContentValues();
	}

	private void assertCopied(String asset, String folder, String flag) throws Exception {
		ContentValues row = lastRow();
		File copy = new File(row.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals(Environment.getExternalStoragePublicDirectory(folder), copy.getParentFile());
		assertTrue(row.getAsBoolean(flag));
		try (InputStream in = app.getAssets().open(TrackInfoTest.FOLDER + "/" + asset)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
	}

	@Test
	public void ringtoneAndAlarmAreSetToTheTracksCopyAndShareSendsTheTitle() throws Exception {
		allowWriteSettings(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Audio293081 activity = screen.open().get();

		TrackInfoTest.choose(activity, 1, 0);
		screen.system.run();
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertTrue(String.valueOf(ringtone), ringtone.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
		assertEquals("Low tone", lastRow().getAsString(MediaStore.MediaColumns.TITLE));
		assertCopied("low_tone.ogg", Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE);
		Intent done = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_SET", done.getAction());

		TrackInfoTest.choose(activity, 3, 1);
		screen.system.run();
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		assertNotEquals(ringtone, alarm);
		assertCopied("middle_tone.ogg", Environment.DIRECTORY_ALARMS, MediaStore.Audio.AudioColumns.IS_ALARM);
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

		TrackInfoTest.choose(activity, 4, 0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Low tone"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withStorageDeniedAfterBothRequestsNothingIsSet() throws Exception {
		allowWriteSettings(false);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Audio293081 activity = screen.open().get();

		// The write-settings screen comes first; the user allows it there.
		TrackInfoTest.choose(activity, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
		allowWriteSettings(true);
		shadowOf(activity).receiveResult(settings, 0, null);

		// Then the storage rationale, then the system's question, which the user denies.
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(rationale.isShowing());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		screen.system.run();
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void liveStreamIsRefusedWithItsToast() throws Exception {
		allowWriteSettings(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Audio293081 activity = screen.open().get();
		TrackInfoTest.showLiveStreams(activity, "http://127.0.0.1:9/live");
		TrackInfoTest.choose(activity, 2, 0);
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		screen.system.run();
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
	}
}
