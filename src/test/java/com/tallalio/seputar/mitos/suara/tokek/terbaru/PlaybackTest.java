/*
 * Drives playback on the sounds screen through its rows, buttons, seek bar and options menu, and
 * checks the resulting AudioService state and the on-screen controls. setUp gives each track file
 * a ShadowMediaPlayer MediaInfo with its own length, keyed by the asset's offset inside the APK,
 * so the shown total time reveals which asset was opened; tearDown resets that DataSource
 * transform. The tap helpers run the driver after each click, elapse advances the main looper's
 * clock, and assertPlaying bundles the checks for a playing track: state, playlist index, title,
 * total time and the play/pause buttons.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Name of the SharedPreferences file where the activity stores the shuffle and repeat modes,
	 * read back in the indicator test.
	 */
	private static final String STATE = "com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioActivity";
	// One length per track, so the shown total time tells which asset the player opened.
	private static final int[] LENGTHS = { 3000, 4000, 65000 };
	private final SystemDriver system = new SystemDriver();
	private AudioService service;
	private Audio293081 activity;
	private String[] titles;

	@Before
	public void setUp() throws Exception {
		// Each openFd gives a new descriptor; the asset's offset in the APK names it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		system.service(AudioCacheService.class);
		service = system.service(AudioService.class);
		activity = Robolectric.buildActivity(Audio293081.class).setup().get();
		system.run();
		titles = activity.getResources().getStringArray(R.array.Audio293081_track_titles);
		String[] files = activity.getResources().getStringArray(R.array.Audio293081_track_files);
		// Track i gets LENGTHS[i], so the files array may have no more entries than LENGTHS; the
		// three lengths stay distinct so the total time identifies each track.
		for (int i = 0; i < files.length; i++) {
			media(files[i], new ShadowMediaPlayer.MediaInfo(LENGTHS[i], 0));
		}
	}

	@After
	public void tearDown() {
		DataSource.reset();
	}

	private void media(String file, ShadowMediaPlayer.MediaInfo info) throws Exception {
		// The descriptor only supplies the offset and length for the DataSource key and is closed
		// afterwards. The same file always yields the same key, so a later call for it overrides
		// the info set earlier, which the error test relies on.
		AssetFileDescriptor afd = activity.getAssets().openFd("Audio293081/playlist_774134_671848_293081/" + file);
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), info);
		afd.close();
	}

	private RecyclerView rows() {
		// Fixed-size measure and layout so the rows exist as children that can be tapped.
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		recycler.measure(0, 0);
		recycler.layout(0, 0, 720, 1280);
		return recycler;
	}

	private void tapRow(int row) throws Exception {
		rows().getChildAt(row).performClick();
		system.run();
	}

	private void tap(int id) throws Exception {
		activity.findViewById(id).performClick();
		system.run();
	}

	/**
	 * idleFor moves the main looper's clock forward by ms and runs everything due by then; this is
	 * what advances the playback position, the blinking and track completion.
	 */
	private static void elapse(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Half-open check low <= value < high, with the numbers in the failure message; used where the
	 * position may run slightly past a known point.
	 */
	private static void assertBetween(int low, int value, int high) {
		assertTrue(low + " <= " + value + " < " + high, low <= value && value < high);
	}

	private void assertPlaying(int index) {
		assertEquals(AudioService.PlaybackState.Playing, service.getState());
		assertEquals(index, service.getPlaylist().getCurrentIndex());
		assertEquals(titles[index], text(R.id.track_title));
		// For track 1 this is TimeFormat.format(4000); it matching the total-time label shows that
		// track's asset was opened.
		assertEquals(TimeFormat.format(LENGTHS[index]), text(R.id.time_total));
		assertTrue(shown(R.id.pause));
		assertTrue(!shown(R.id.play));
	}

	@Test
	public void tappingARowPlaysItsAssetAndTheControlsFollow() throws Exception {
		tapRow(1);
		assertPlaying(1);
		// The row shows its play status, from the list the service keeps in step.
		assertSame(AudioService.PlaybackState.Playing, service.getPlaylist().playbackState);
		RecyclerView recycler = rows();
		assertEquals(View.VISIBLE, recycler.getChildAt(1).findViewById(R.id.row_play_status).getVisibility());
		assertEquals(View.INVISIBLE, recycler.getChildAt(0).findViewById(R.id.row_play_status).getVisibility());
		// 1000 ms of looper time into the track, the current-time label reads "0:01".
		elapse(1000);
		assertEquals("0:01", text(R.id.time_current));
		// Dragging the seek bar seeks the track.
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(LENGTHS[1], seekBar.getMax());
		// Calls the listener directly with fromUser true, as a drag would: 2500 ms into the 4000
		// ms track, shown as "0:02".
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2500, true);
		system.run();
		assertEquals(2500, service.getCurrentPosition());
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void pauseBlinksTheTimeAndPlayResumesWhereItStopped() throws Exception {
		tapRow(0);
		elapse(1000);
		tap(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, service.getState());
		assertTrue(shown(R.id.play));
		// While paused, the current time blinks on a 500 ms period: hidden at 500, shown at 1000,
		// hidden again at 1500.
		elapse(500);
		assertTrue(!shown(R.id.time_current));
		elapse(500);
		assertTrue(shown(R.id.time_current));
		elapse(500);
		assertTrue(!shown(R.id.time_current));

		tap(R.id.play);
		assertPlaying(0);
		// Playback resumes from the pause point: 1000 ms had played, so the position is at least
		// 1000 and below 1200.
		assertBetween(1000, service.getCurrentPosition(), 1200);
		elapse(1500);
		// The label is visible after 1500 ms of playing, even though it was hidden when play was
		// tapped, so resuming stops the blinking.
		assertTrue(shown(R.id.time_current));

		// Stop (wired in the layout) releases the track and clears the controls.
		tap(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void nextAndPreviousStepThroughTheService() throws Exception {
		tapRow(0);
		// next from track 0 plays track 1, and prev goes back to track 0.
		tap(R.id.next);
		assertPlaying(1);
		tap(R.id.prev);
		assertPlaying(0);
		// The first track with repeat off has no previous one: it plays on.
		elapse(1000);
		tap(R.id.prev);
		assertPlaying(0);
		// The position is kept, so prev on the first track did not restart it.
		assertBetween(1000, service.getCurrentPosition(), 1200);
		// Next while paused plays the next track from its start.
		tap(R.id.pause);
		tap(R.id.next);
		assertPlaying(1);
		assertEquals(titles[1], service.getCurrentItem().title);
		// The new track starts from 0, within 200 ms.
		assertBetween(0, service.getCurrentPosition(), 200);
	}

	@Test
	public void aFinishedTrackMovesOnByTheRepeatMode() throws Exception {
		tapRow(1);
		// Elapsing exactly track 1's 4000 ms finishes it, and the list moves on to track 2.
		elapse(LENGTHS[1]);
		assertPlaying(2);
		// Off: the list ends with the last track.
		elapse(LENGTHS[2]);
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));

		// The first repeat tap sets ONE_TRACK (the cycle is checked in the indicator test), so
		// finished track 0 restarts near position 0.
		tap(R.id.indicator_repeat);
		tapRow(0);
		elapse(LENGTHS[0]);
		assertPlaying(0);
		assertBetween(0, service.getCurrentPosition(), 200);

		// The second tap sets ALL_TRACKS, so finishing the last track wraps to track 0.
		tap(R.id.indicator_repeat);
		tapRow(2);
		elapse(LENGTHS[2]);
		assertPlaying(0);
	}

	@Test
	public void aPlayerErrorStopsAndShowsTheMessage() throws Exception {
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(LENGTHS[0], 0);
		// Track 0's asset gets an error scheduled 500 ms into playback; re-registering it
		// overrides the info from setUp.
		broken.scheduleErrorAtOffset(500, 1, 0);
		media(activity.getResources().getStringArray(R.array.Audio293081_track_files)[0], broken);
		tapRow(0);
		elapse(500);
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		// After the error, the title label shows the playback_error message with the track's title
		// in it.
		assertEquals(activity.getString(R.string.playback_error, titles[0]), text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatButtonsStoreTheModesAndChangeTheIndicators() throws Exception {
		android.content.SharedPreferences prefs = activity.getSharedPreferences(STATE, 0);
		ImageView shuffle = (ImageView) activity.findViewById(R.id.indicator_shuffle);
		// Colour of the shuffle indicator's PorterDuff filter in sequential mode; after each tap
		// the colour is compared against it.
		int sequentialColor = ((PorterDuffColorFilter) shuffle.getColorFilter()).getColor();
		tap(R.id.indicator_shuffle);
		// The mode is stored as the enum name under PLAYLIST_MODE.
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
		assertNotEquals(sequentialColor, ((PorterDuffColorFilter) shuffle.getColorFilter()).getColor());
		tap(R.id.indicator_shuffle);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(sequentialColor, ((PorterDuffColorFilter) shuffle.getColorFilter()).getColor());

		ImageView repeat = (ImageView) activity.findViewById(R.id.indicator_repeat);
		// Starting from OFF, each repeat tap moves ONE_TRACK, ALL_TRACKS, OFF in turn. ALL_TRACKS
		// and OFF share the same drawable, so the icon alone does not tell them apart.
		Playlist.RepeatMode[] modes = { Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS,
				Playlist.RepeatMode.OFF };
		int[] icons = { R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp,
				R.drawable.ic_repeat_black_24dp };
		for (int i = 0; i < modes.length; i++) {
			tap(R.id.indicator_repeat);
			assertEquals(modes[i].name(), prefs.getString("REPEAT_MODE", null));
			assertEquals(modes[i], service.getRepeatMode());
			assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theOptionsMenuRefreshesSharesStopsAndSetsTheModes() throws Exception {
		// The menu is taken from the toolbar so that items are looked up by id, as the user would
		// select them.
		android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		android.view.MenuItem refresh = menu.findItem(R.id.refresh);
		// Refresh expands the list again, showing progress in its action view until it is done.
		activity.onOptionsItemSelected(refresh);
		// Refresh expands its action view while the work is pending, and it is collapsed again
		// once the driver has run.
		assertTrue(refresh.isActionViewExpanded());
		system.run();
		assertTrue(!refresh.isActionViewExpanded());

		activity.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
		// With no track playing, "go to current track" only shows a toast.
		assertEquals(activity.getString(R.string.no_current_track), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		tapRow(1);
		activity.onOptionsItemSelected(menu.findItem(R.id.share));
		// Share starts ACTION_SEND with listening_to filled in with the current track's title.
		android.content.Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, titles[1]),
				share.getStringExtra(android.content.Intent.EXTRA_TEXT));

		activity.onOptionsItemSelected(menu.findItem(R.id.stop));
		system.run();
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());

		activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
		activity.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// onPrepareOptionsMenu brings the checked items in line with the service's modes.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
	}
}
