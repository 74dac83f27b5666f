/*
 * Tests the playlist manager service and the Playlist class behind the sounds screen. The first
 * test follows a cold start: no saved file gives NOT_FOUND, the list is expanded from resources
 * and saved as JSON, then rows are tapped and shared from the context menu, and a second start
 * loads the saved file. The second test drives the manager directly with SAVE, LOAD, CANCEL and
 * EXPAND intents built by manager(), covering a stale file, a zero maximum age and cancellation.
 * The third steps a Playlist through next and previous under each repeat and shuffle mode.
 * Broadcasts are read back from the shadow application.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private static final String PKG = "com.tallalio.seputar.mitos.suara.tokek.terbaru.";
	/**
	 * Prefix of the manager's action and broadcast names. After it comes "broadcast.", which is 10
	 * characters, so cutting at M.length() + 10 leaves just the event name.
	 */
	private static final String M = PKG + "Audio293081.PlaylistManager.";
	/**
	 * Prefix of the extras the manager reads and writes, such as STATUS, FILENAME and the resource
	 * ids.
	 */
	private static final String X = PKG + "PlaylistManager.extra.";
	/**
	 * The JSON file in the app's private files directory that the manager saves to and loads from.
	 */
	private static final String FILE = "Audio293081_playlist.json";
	/**
	 * The asset folder of the tracks; it becomes the saved list's folder field.
	 */
	private static final String ID = "Audio293081/playlist_774134_671848_293081";
	private final SystemDriver system = new SystemDriver();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Static, so it outlives a test as it outlives an activity; a new process starts without.
		Audio293081_PlaylistManager.setCurrentPlaylist(null);
		// Both services are obtained before any activity is built in these tests.
		system.service(AudioService.class);
		system.service(AudioCacheService.class);
	}

	@Test
	public void firstStartExpandsAndSavesTheListAndTheNextStartLoadsIt() throws Exception {
		ActivityController<Audio293081> first = Robolectric.buildActivity(Audio293081.class).setup();
		system.run();
		// First start, in order: the load fails, the list is expanded, then it is saved.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
		assertEquals("NOT_FOUND", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(X + "STATUS"));
		RecyclerView recycler = shownRows(first.get());
		// The saved file is read as UTF-8 JSON; item 1's uri is the bare file name, not the full
		// asset path.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(app.getFileStreamPath(FILE).toPath()), "UTF-8"));
		assertEquals(ID, saved.getString("folder"));
		assertEquals("middle_tone.ogg", saved.getJSONArray("items").getJSONObject(1).getString("uri"));

		// A tap plays that row; a long press builds the row's context menu through the activity.
		recycler.getChildAt(1).performClick();
		// The tap starts the audio service with the row's position as TRACK_INDEX, here 1.
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra(PKG + "extra.TRACK_INDEX", -1));
		// The service's state broadcast redraws the rows; the tapped one is now current.
		app.sendBroadcast(new Intent(PKG + "broadcast.STATE_CHANGED").putExtra(PKG + "extra.STATE", "Stopped"));
		shadowOf(Looper.getMainLooper()).idle();
		recycler = shownRows(first.get());
		assertEquals(View.INVISIBLE, recycler.getChildAt(0).findViewById(R.id.row_play_status).getVisibility());
		assertEquals(View.VISIBLE, recycler.getChildAt(1).findViewById(R.id.row_play_status).getVisibility());
		assertTrue(recycler.getChildAt(1).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Middle tone", shadowOf(menu).getTitle().toString());
		// Share (group 4) reads the track back from the entry's item id.
		ListAdapter entries = menu.getListView().getAdapter();
		// The share entry is the last one in the context menu's list.
		int share = entries.getCount() - 1;
		assertEquals(app.getString(R.string.audio_context_menu_share), ((MenuItem) entries.getItem(share)).getTitle());
		shadowOf(menu).clickOnItem(share);
		assertEquals("Listening to Middle tone", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// Destroying the first screen and clearing both the static list and the recorded
		// broadcasts makes the second start behave like a new process, so its first broadcast must
		// be PLAYLIST_LOADED from the saved file.
		first.pause().stop().destroy();
		system.run();
		Audio293081_PlaylistManager.setCurrentPlaylist(null);
		shadowOf(app).clearBroadcastIntents();
		ActivityController<Audio293081> second = Robolectric.buildActivity(Audio293081.class).setup();
		system.run();
		assertEquals("PLAYLIST_LOADED", broadcasts().get(0));
		shownRows(second.get());
	}

	@Test
	public void staleFileAndCancelEndAsTheManagerSays() throws Exception {
		// Builds the list straight from the four resource arrays and sends SAVE, so the file
		// exists without any screen.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(ID, null);
		Audio293081_PlaylistManager.setCurrentPlaylist(builder.withEntries(array(R.array.Audio293081_track_files),
				array(R.array.Audio293081_track_titles), array(R.array.Audio293081_track_descriptions),
				array(R.array.Audio293081_track_types)).build());
		app.startService(manager("SAVE"));
		system.run();
		File file = app.getFileStreamPath(FILE);
		// Backdates the file by 25 hours (25 * 60 * 60 * 1000 = 90,000,000 ms), old enough that a
		// LOAD without MAX_AGE_MILLISECS reports STALE.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
		Audio293081_PlaylistManager.setCurrentPlaylist(null);
		app.startService(manager("LOAD"));
		system.run();
		assertEquals("PLAYLIST_NOT_LOADED", last().getAction().substring(M.length() + 10));
		assertEquals("STALE", last().getStringExtra(X + "STATUS"));
		// A stale file leaves the static list null.
		assertNull(Audio293081_PlaylistManager.getCurrentPlaylist());
		// A maximum age of 0 takes a file of any age.
		app.startService(manager("LOAD").putExtra(X + "MAX_AGE_MILLISECS", 0L));
		system.run();
		assertEquals(M + "broadcast.PLAYLIST_LOADED", last().getAction());
		Playlist loaded = Audio293081_PlaylistManager.getCurrentPlaylist();
		assertEquals(ID, loaded.folder);
		assertEquals("High tone", loaded.getItem(2).title);

		// CANCEL takes effect in onStartCommand, before any queued intent is handled.
		Audio293081_PlaylistManager service = Robolectric.buildService(Audio293081_PlaylistManager.class).create().get();
		// Built directly so that onStartCommand and onHandleIntent can be called in a chosen
		// order, without the service's queue.
		service.onStartCommand(manager("CANCEL"), 0, 1);
		service.onHandleIntent(manager("LOAD"));
		// A LOAD handled after CANCEL reports ERROR with CANCELLED_LOADING.
		assertEquals(M + "broadcast.ERROR", last().getAction());
		assertEquals("CANCELLED_LOADING", last().getStringExtra(X + "STATUS"));
		// Records the count so that the first broadcast from EXPAND can be picked by index, since
		// EXPAND sends more than one.
		int sent = shadowOf(app).getBroadcastIntents().size();
		service.onHandleIntent(manager("EXPAND"));
		Intent cancelled = shadowOf(app).getBroadcastIntents().get(sent);
		assertEquals("CANCELLED_EXPANDING", cancelled.getStringExtra(X + "STATUS"));
		assertEquals(ID, cancelled.getStringExtra(X + "PLAYLIST_ID"));
		// With no list built, the code goes on to report ERROR_EXPANDING as well.
		assertEquals("ERROR_EXPANDING", last().getStringExtra(X + "STATUS"));
		// The status is persisted, so readStatus returns the last one; isWorking is false once
		// handling has ended.
		assertEquals(ExpandStatus.ERROR_EXPANDING, Audio293081_PlaylistManager.readStatus(service));
		assertFalse(Audio293081_PlaylistManager.isWorking(service));
		// While the manager is saving, a new screen asks it for nothing.
		app.getSharedPreferences(M.substring(0, M.length() - 1), 0).edit().putString("STATUS", "SAVING").commit();
		Robolectric.buildActivity(Audio293081.class).setup();
		// Drains every started-service intent; none may carry a manager action.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			assertFalse(String.valueOf(i.getAction()).startsWith(M));
		}
	}

	@Test
	public void nextAndPreviousFollowRepeatAndShuffle() {
		Playlist list = new Playlist.PlaylistBuilder(ID, null).withEntries(array(R.array.Audio293081_track_files),
				array(R.array.Audio293081_track_titles), array(R.array.Audio293081_track_descriptions),
				array(R.array.Audio293081_track_types)).build();
		// OFF: stops at both ends and keeps the index there.
		assertEquals(Arrays.asList(0, 1, 2, -1), steps(list, 4, true, Playlist.AdvanceTrigger.MANUAL));
		assertEquals(2, list.getCurrentIndex());
		// Backward from 2: 1, 0, then -1 at the start.
		assertEquals(Arrays.asList(1, 0, -1), steps(list, 3, false, null));
		// ONE_TRACK: a finished track repeats, a manual step moves and wraps.
		list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		// The index is 0 here, so a completed track under ONE_TRACK returns 0 each time.
		assertEquals(Arrays.asList(0, 0), steps(list, 2, true, Playlist.AdvanceTrigger.TRACK_COMPLETED));
		// A manual previous from 0 wraps to 2, then goes to 1.
		assertEquals(Arrays.asList(2, 1), steps(list, 2, false, null));
		list.setCurrentIndex(2);
		// A manual next from 2 wraps to 0.
		assertEquals(Arrays.asList(0), steps(list, 1, true, Playlist.AdvanceTrigger.MANUAL));
		// ALL_TRACKS: wraps both ways.
		list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// From 0 the completed steps go 1, 2 and then wrap to 0; previous from 0 wraps to 2.
		assertEquals(Arrays.asList(1, 2, 0), steps(list, 3, true, Playlist.AdvanceTrigger.TRACK_COMPLETED));
		assertEquals(Arrays.asList(2), steps(list, 1, false, null));
		// SHUFFLE without an order (as the stored mode is applied to a new list) makes one and
		// follows it.
		list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		list.repeatMode = Playlist.RepeatMode.OFF;
		// -1, so the first next takes the first entry of the newly made order.
		list.setCurrentIndex(-1);
		List<Integer> visited = steps(list, 4, true, Playlist.AdvanceTrigger.TRACK_COMPLETED);
		// The first three steps follow the order and form a permutation of 0 to 2; the fourth is
		// -1 because repeat is OFF.
		assertEquals(list.shuffleOrder, visited.subList(0, 3));
		assertEquals(Arrays.asList(0, 1, 2), new ArrayList<>(new java.util.TreeSet<>(visited.subList(0, 3))));
		assertEquals(-1, (int) visited.get(3));
		// Going back from the order's last entry gives its middle entry.
		assertEquals(list.shuffleOrder.get(1), (Integer) list.previous());
		list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		list.setCurrentIndex(list.shuffleOrder.get(2));
		// Under ALL_TRACKS, a manual next from the last shuffled entry wraps to the first.
		assertEquals(list.shuffleOrder.get(0), (Integer) list.next(Playlist.AdvanceTrigger.MANUAL));
	}

	/**
	 * Collects count results of next(trigger), or of previous() when going back, in which case the
	 * trigger is ignored.
	 */
	private static List<Integer> steps(Playlist list, int count, boolean forward, Playlist.AdvanceTrigger trigger) {
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			indexes.add(forward ? list.next(trigger) : list.previous());
		}
		return indexes;
	}

	/**
	 * Lays out the rows and checks the row count, each title and each description against the
	 * resource arrays.
	 */
	private RecyclerView shownRows(Audio293081 activity) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		recycler.measure(0, 0);
		recycler.layout(0, 0, 720, 1280);
		String[] titles = array(R.array.Audio293081_track_titles);
		assertEquals(titles.length, recycler.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			View row = recycler.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText().toString());
			assertEquals(array(R.array.Audio293081_track_descriptions)[i],
					((TextView) row.findViewById(R.id.row_description)).getText().toString());
		}
		return recycler;
	}

	/**
	 * Explicit intent to the manager with action M + "action." + action, the file name and the
	 * four array resource ids it builds the list from.
	 */
	private Intent manager(String action) {
		return new Intent(M + "action." + action, null, app, Audio293081_PlaylistManager.class)
				.putExtra(X + "FILENAME", FILE)
				.putExtra(X + "FILES_RES_ID", R.array.Audio293081_track_files)
				.putExtra(X + "TITLES_RES_ID", R.array.Audio293081_track_titles)
				.putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio293081_track_descriptions)
				.putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio293081_track_types);
	}

	/**
	 * Keeps only manager broadcasts and strips M + "broadcast.", leaving for example
	 * "PLAYLIST_SAVED".
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(M)) {
				actions.add(intent.getAction().substring(M.length() + 10));
			}
		}
		return actions;
	}

	/**
	 * Most recent broadcast; this throws if nothing has been sent.
	 */
	private Intent last() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private String[] array(int id) {
		return app.getResources().getStringArray(id);
	}
}
