/*
 * Tests the track-info entry of the sounds screen's row context menu, for an asset track and for
 * live streams. open() creates both services, starts the activity and runs the intents it starts.
 * AsyncTask work is held in tasks until background() drains it, so each test makes a menu choice
 * and then runs the lookup and the main looper. infoDialog() requires that no progress dialog is
 * still showing and returns the latest alert dialog, and text() reads its fields.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/**
	 * Used both as the asset path prefix and as the folder of the playlist built in
	 * showLiveStreams.
	 */
	static final String FOLDER = "Audio293081/playlist_774134_671848_293081";
	final SystemDriver system = new SystemDriver();
	/**
	 * Queued AsyncTask runnables, in the order they were submitted.
	 */
	private final List<Runnable> tasks = new ArrayList<>();

	/** The sounds screen with its playlist expanded, as a user opens it. */
	ActivityController<Audio293081> open() throws Exception {
		// Background work waits for background(), so that it runs after the UI call that started it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		system.service(AudioCacheService.class);
		system.service(AudioService.class);
		ActivityController<Audio293081> controller = Robolectric.buildActivity(Audio293081.class).setup();
		system.run();
		return controller;
	}

	void background() {
		while (!tasks.isEmpty()) {
			// remove(0) keeps submission order, and tasks queued while draining also run because
			// isEmpty is checked again. Idling after each task delivers its main-thread results
			// before the next one starts.
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Chooses a row's context menu entry: the group is the action, the item id the row. */
	static void choose(Audio293081 activity, int group, int row) {
		// The menu item's id is the row index and its group the action; group 6 is the track-info
		// action.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
	}

	/** Hands the screen a list of live streams the way the playlist manager does after a LOAD. */
	static void showLiveStreams(Audio293081 activity, String... uris) {
		String[] types = new String[uris.length];
		Arrays.fill(types, "LIVE_STREAM");
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(FOLDER, "Radio")
				.withEntries(uris, uris.clone(), new String[uris.length], types);
		builder.ownerClass = Audio293081.class.getName();
		Audio293081_PlaylistManager.setCurrentPlaylist(builder.build());
		activity.sendBroadcast(new Intent("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_LOADED")
				.addCategory(Intent.CATEGORY_DEFAULT));
		// Idling delivers the broadcast, so the screen has the new list before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The track-info dialog on screen, with the progress dialog closed. */
	static Dialog infoDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A progress dialog still showing fails the test, so the lookup must have closed it.
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		return dialog;
	}

	static String text(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		// Hidden fields read as null, so assertEquals(null, ...) checks that the field is not
		// visible rather than empty.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private void assertNotFound(Audio293081 activity, int row) {
		choose(activity, 6, row);
		background();
		assertEquals(activity.getString(R.string.track_info_not_found), ShadowToast.getTextOfLatestToast());
		// The latest dialog must not be showing, which means no new info dialog opened for this
		// row.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void assetTrackShowsTitleAndDescriptionAndKeepsItAcrossRecreation() throws Exception {
		ActivityController<Audio293081> controller = open();
		Audio293081 activity = controller.get();
		// The device knows the first placeholder as audio; the second one it cannot read.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		try (AssetFileDescriptor asset = activity.getAssets().openFd(FOLDER + "/low_tone.ogg")) {
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + asset.getStartOffset()),
					MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/ogg");
		}
		choose(activity, 6, 0);
		background();
		Dialog dialog = infoDialog();
		assertEquals("Low tone", text(dialog, R.id.title_text));
		assertEquals("Placeholder sound, 330 Hz, half a second", text(dialog, R.id.description_text));
		assertEquals(null, text(dialog, R.id.artist_text));
		assertEquals(null, text(dialog, R.id.shoutcast_text));

		controller.recreate();
		system.run();
		Dialog restored = infoDialog();
		// recreate replaces the activity, and the new one shows its own dialog with the same
		// texts.
		assertNotSame(dialog, restored);
		assertEquals("Low tone", text(restored, R.id.title_text));
		assertEquals("Placeholder sound, 330 Hz, half a second", text(restored, R.id.description_text));

		// Closing it first lets assertNotFound check that the latest dialog is not showing.
		restored.cancel();
		assertNotFound(controller.get(), 1);
	}

	@Test
	public void liveStreamShowsItsServerStatusOrToastsWithoutOne() throws Exception {
		// Port 0 lets the system choose a free port.
		HttpServer radio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		radio.createContext("/7.html", exchange -> {
			// By the asserts below, 12 and 9 appear in the listener text and 128 as the bitrate.
			// Everything after the sixth comma, commas included, is the song.
			byte[] page = "<html><body>12,1,40,100,9,128,Song, with a comma</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		// With no context, every request gets a 404, so row 1 has no server status.
		HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		radio.start();
		silent.start();
		try {
			Audio293081 activity = open().get();
			String stream = "http://127.0.0.1:" + radio.getAddress().getPort();
			// Row 0 and row 2 are both on the radio server, which serves only /7.html, so the
			// lookup reads that page from the stream's host whatever the stream's path.
			showLiveStreams(activity, stream + "/;stream.mp3", "http://127.0.0.1:" + silent.getAddress().getPort() + "/live",
					stream + "/low");
			choose(activity, 6, 0);
			background();
			Dialog dialog = infoDialog();
			// The title is the stream uri, then two line separators, then the song.
			String song = System.lineSeparator() + System.lineSeparator() + "Song, with a comma";
			assertEquals(stream + "/;stream.mp3" + song, text(dialog, R.id.title_text));
			String stats = text(dialog, R.id.shoutcast_text);
			assertTrue(stats, stats.contains(activity.getString(R.string.metadata_current_listeners, 12, 9)));
			assertTrue(stats, stats.contains(activity.getString(R.string.metadata_bitrate, 128)));
			assertTrue(stats, stats.contains(activity.getString(R.string.metadata_status_online)));

			dialog.cancel();
			assertNotFound(activity, 1);
			// Another stream's info replaces the first one's.
			choose(activity, 6, 2);
			background();
			// infoDialog returns the latest dialog, so this reads the second stream's dialog.
			assertEquals(stream + "/low" + song, text(infoDialog(), R.id.title_text));
		} finally {
			radio.stop(0);
			silent.stop(0);
		}
	}
}
