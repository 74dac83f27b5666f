/*
 * Launches the sounds screen under Robolectric, after obtaining the audio service and the cache
 * service from the shared driver, and checks the list rows against the string-array resources. It
 * also checks the cache file that the cache service loaded. Next it marks the first track as
 * cached, with a path to a file that does not exist, and pauses and stops the activity to see both
 * service connections released. It then restarts the activity and waits for the cleanup pass to
 * clear that cached flag. Each lifecycle step is followed by system.run() before anything is
 * asserted.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final SystemDriver system = new SystemDriver();

	/**
	 * Reads a string array from the application's resources; these are the same arrays the
	 * screen's adapter is checked against.
	 */
	private static String[] array(int id) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
	}

	@Test
	public void soundsScreenShowsThePlaylistRowsAndLoadsTheCache() throws Exception {
		AudioCacheService cache = system.service(AudioCacheService.class);
		system.service(AudioService.class);
		ActivityController<Audio293081> controller = Robolectric.buildActivity(Audio293081.class).setup();
		system.run();
		Audio293081 activity = controller.get();
		assertEquals(activity.getString(R.string.Audio293081_activity_title), activity.getTitle().toString());
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// The explicit measure and a layout at a fixed 720x1280 give the list child rows that can
		// be inspected.
		recycler.measure(0, 0);
		recycler.layout(0, 0, 720, 1280);
		String[] titles = array(R.array.Audio293081_track_titles);
		// One adapter item per title, so every track in the resource array has a row.
		assertEquals(titles.length, recycler.getAdapter().getItemCount());
		assertTrue(recycler.getChildCount() > 0);
		// text() flattens all TextViews in the row, so contains() matches however the row layout
		// nests its views.
		assertTrue(text(recycler.getChildAt(0)).contains(titles[0]));
		assertTrue(text(recycler.getChildAt(0)).contains(array(R.array.Audio293081_track_descriptions)[0]));
		// The bound cache service has loaded the screen's cache file.
		assertEquals("Audio293081_cache.dat", cache.loadedFilename);
		// Stopping releases both services.
		String uri = array(R.array.Audio293081_track_files)[0];
		// "gone.ogg" is never created under the cache directory, so the track ends up flagged as
		// cached while its file is missing.
		cache.setFilePath(uri, new File(cache.getCacheDirectory(), "gone.ogg").getPath());
		cache.setCached(uri, true);
		controller.pause().stop();
		// Two unbound connections: the audio service and the cache service, both released by stop.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// Back on screen, the cleanup pass that runs once the cache service is connected again
		// clears the cached flag of a track whose file is gone.
		controller.restart();
		system.run();
		// Polls at most 100 times, 20 ms apart (about 2 s), idling the main looper each round,
		// because the cleanup may finish after system.run() returns. The loop exits early once the
		// flag clears.
		for (int i = 0; i < 100 && cache.getItem(uri).cached; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(cache.getItem(uri).cached);
	}

	/**
	 * Depth-first walk that appends each TextView's text followed by a newline; other leaf views
	 * add nothing.
	 */
	private static String text(android.view.View row) {
		StringBuilder all = new StringBuilder();
		if (row instanceof TextView) {
			all.append(((TextView) row).getText()).append('\n');
		} else if (row instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) row;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(text(group.getChildAt(i)));
			}
		}
		return all.toString();
	}
}
