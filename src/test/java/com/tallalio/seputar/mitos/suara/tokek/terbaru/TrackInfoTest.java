package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	static final String FOLDER = "Audio293081/playlist_774134_671848_293081";
	final SystemDriver system = new SystemDriver();

	/** The sounds screen with its playlist expanded, as a user opens it. */
	ActivityController<Audio293081> open() throws Exception {
		system.service(AudioCacheService.class);
		system.service(AudioService.class);
		ActivityController<Audio293081> controller = Robolectric.buildActivity(Audio293081.class).setup();
		system.run();
		return controller;
	}

	/** Chooses a row's context menu entry: the group is the action, the item id the row. */
	static void choose(Audio293081 activity, int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
	}

	/** Hands the screen a list of live streams the way the playlist manager does after a LOAD. */
	static void showLiveStreams(Audio293081 activity, String... uris) {
		String[] types = new String[uris.length];
		java.util.Arrays.fill(types, "LIVE_STREAM");
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(FOLDER, "Radio")
				.withEntries(uris, uris.clone(), new String[uris.length], types);
		builder.ownerClass = Audio293081.class.getName();
		Audio293081_PlaylistManager.setCurrentPlaylist(builder.build());
		activity.sendBroadcast(new Intent("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_LOADED")
				.addCategory(Intent.CATEGORY_DEFAULT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the check gives a value; metadata tasks run on a background thread. */
	static <T> T await(Callable<T> check) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The track-info dialog once it shows, other than the one given. */
	static Dialog infoDialog(Dialog previous) throws Exception {
		return await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return (dialog instanceof AlertDialog) && dialog != previous && dialog.isShowing() ? dialog : null;
		});
	}

	static String text(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void assetTrackShowsTitleAndDescriptionAndKeepsItAcrossRecreation() throws Exception {
		ActivityController<Audio293081> controller = open();
		Audio293081 activity = controller.get();
		// The device knows the first placeholder as audio; the second one it cannot read.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		long offset = activity.getAssets().openFd(FOLDER + "/low_tone.ogg").getStartOffset();
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + offset),
				MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/ogg");
		choose(activity, 6, 0);
		Dialog dialog = infoDialog(null);
		assertEquals("Low tone", text(dialog, R.id.title_text));
		assertEquals("Placeholder sound, 330 Hz, half a second", text(dialog, R.id.description_text));
		assertEquals(null, text(dialog, R.id.artist_text));
		assertEquals(null, text(dialog, R.id.shoutcast_text));

		controller.recreate();
		system.run();
		Dialog restored = infoDialog(dialog);
		assertEquals("Low tone", text(restored, R.id.title_text));
		assertEquals("Placeholder sound, 330 Hz, half a second", text(restored, R.id.description_text));

		restored.cancel();
		choose(controller.get(), 6, 1);
		await(() -> ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.track_info_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void liveStreamShowsItsServerStatusOrToastsWithoutOne() throws Exception {
		HttpServer radio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		radio.createContext("/7.html", exchange -> {
			byte[] page = "<html><body>12,1,40,100,9,128,Song, with a comma</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		radio.start();
		silent.start();
		try {
			Audio293081 activity = open().get();
			showLiveStreams(activity, "http://127.0.0.1:" + radio.getAddress().getPort() + "/;stream.mp3",
					"http://127.0.0.1:" + silent.getAddress().getPort() + "/live");
			choose(activity, 6, 0);
			Dialog dialog = infoDialog(null);
			String title = text(dialog, R.id.title_text);
			assertTrue(title, title.endsWith("Song, with a comma"));
			String stats = text(dialog, R.id.shoutcast_text);
			assertTrue(stats, stats.contains(activity.getString(R.string.metadata_current_listeners, 12, 9)));
			assertTrue(stats, stats.contains(activity.getString(R.string.metadata_bitrate, 128)));
			assertTrue(stats, stats.contains(activity.getString(R.string.metadata_status_online)));

			dialog.cancel();
			choose(activity, 6, 1);
			await(() -> ShadowToast.getTextOfLatestToast());
			assertEquals(activity.getString(R.string.track_info_not_found), ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			radio.stop(0);
			silent.stop(0);
		}
	}
}
