/*
 * Checks that a track can be set as ringtone, alarm or notification sound from the track info
 * screen, opened through TrackInfoTest. Each test first sets the write-settings app op and the
 * storage permission, picks a menu entry with TrackInfoTest.choose, and runs the shared driver.
 * assertCopyOf then follows the default sound's MediaStore row back to a file and compares it with
 * the asset's bytes. The denial test walks both permission requests, and the live-stream test
 * expects a toast; in both, no default sound is set.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	private final TrackInfoTest screen = new TrackInfoTest();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		// Storage is mounted so that the copies can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// As on a device, the shared folders are those the media store writes to.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
	}

	private void allowWriteSettings(boolean allowed) {
		// Sets the WRITE_SETTINGS app op for this app's uid; in the errored case the screen first
		// sends the user to the write-settings page, as the denial test shows.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	/** The sound is the MediaStore row of a copy of the asset in the type's shared folder. */
	private void assertCopyOf(Uri sound, String asset, String title, String folder, String flag) throws Exception {
		File copy;
		// Reads the file path, the title and the given flag column; the flag must be 1.
		try (Cursor row = app.getContentResolver().query(sound, new String[]{MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE, flag}, null, null, null)) {
			assertTrue(row.moveToFirst());
			copy = new File(row.getString(0));
			assertEquals(title, row.getString(1));
			assertEquals(1, row.getInt(2));
		}
		// The copy sits directly in the type's public folder and has exactly the asset's bytes.
		assertEquals(Environment.getExternalStoragePublicDirectory(folder), copy.getParentFile());
		try (InputStream in = app.getAssets().open(TrackInfoTest.FOLDER + "/" + asset)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
	}

	private void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringtoneAndAlarmAreSetToTheTracksCopy() throws Exception {
		allowWriteSettings(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Audio293081 activity = screen.open().get();

		TrackInfoTest.choose(activity, 1, 0);
		screen.system.run();
		// The default ringtone as it stands after the driver has run.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertCopyOf(ringtone, "low_tone.ogg", "Low tone", Environment.DIRECTORY_RINGTONES,
				MediaStore.Audio.AudioColumns.IS_RINGTONE);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(done -> done.getAction().equals(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_SET")));

		TrackInfoTest.choose(activity, 3, 1);
		screen.system.run();
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		assertCopyOf(alarm, "middle_tone.ogg", "Middle tone", Environment.DIRECTORY_ALARMS,
				MediaStore.Audio.AudioColumns.IS_ALARM);
		// Setting the alarm leaves the ringtone as it was.
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void withStorageDeniedAfterBothRequestsNothingIsSet() throws Exception {
		allowWriteSettings(false);
		// The rationale flag is on, so the storage rationale dialog appears before the system
		// request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Audio293081 activity = screen.open().get();

		// The write-settings screen comes first; the user allows it there.
		TrackInfoTest.choose(activity, 1, 0);
		click(DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
		allowWriteSettings(true);
		// The result is delivered after the app op is allowed, as when the user returns from the
		// settings page.
		shadowOf(activity).receiveResult(settings, 0, null);

		// Then the storage rationale, then the system's question, which the user denies.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(DialogInterface.BUTTON_POSITIVE);
		// The request code is 1, and it is passed back unchanged in onRequestPermissionsResult.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		screen.system.run();
		// After the denial, no ringtone is set.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void liveStreamIsRefusedWithItsToast() throws Exception {
		allowWriteSettings(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Audio293081 activity = screen.open().get();
		TrackInfoTest.showLiveStreams(activity, "http://127.0.0.1:9/live");
		TrackInfoTest.choose(activity, 2, 0);
		// The toast names the sound type, here the notification sound, which is also checked below
		// to still be unset.
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		screen.system.run();
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
