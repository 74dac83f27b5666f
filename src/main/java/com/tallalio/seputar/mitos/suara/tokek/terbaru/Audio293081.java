/*
 * Runs the audio list screen: a RecyclerView of tracks with a transport bar, driven by a bound
 * AudioService for playback and a bound AudioCacheService for cached copies. The playlist is
 * either built from resource arrays in onCreate or loaded, expanded and saved by
 * Audio293081_PlaylistManager, whose results come back as broadcasts. onStart binds both services
 * and registers the receivers, and onStop undoes all of it, so service fields and receivers are
 * live only between those calls. When a new playlist arrives or the service connects, the
 * activity's playlist and the service's playlist are either shared as one object or handed over.
 * The current-playlist test gates every reaction to playback broadcasts. Shuffle and repeat modes
 * live in shared preferences and are pushed into both playlists, and setting a track as a system
 * sound walks through write-settings and storage permission steps, while two managed dialogs fetch
 * and show track info.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Audio293081 extends AndromoActivity implements
View.OnClickListener,
PlaylistAdapter.OnTrackClickListener,
PlaylistAdapter.OnTrackContextMenuListener {
	/**
	 * Shared by every instance; in the code shown it is read only by isParentReachable, which asks
	 * it whether the "material" feature is present.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	private static boolean defaultEnabled = true;
	/**
	 * Holds the last toolbar swatch colour passed to onToolbarSwatchReady, which also paints the
	 * music controls bar with it.
	 */
	private int toolbarColor;
	/**
	 * -1 means the app-name resource has not been resolved yet; onCreate fills it once, and the
	 * share actions use it for the fallback text when no track description is available.
	 */
	int appNameResId = -1;
	/**
	 * Last text given to setTrackTitle, even when the title view was not found. It is saved and
	 * restored across recreation, and AudioServiceReceiver compares it with the no_track string to
	 * decide whether a stopped player should blank the title.
	 */
	private String statusText;
	/**
	 * This starting tint stays in place only until applyToolbarTheme runs at the end of onCreate
	 * and replaces it with a theme or swatch colour.
	 */
	private int iconColor = 0xDFFFFFFF;
	private int accentIconColor = 0xDFFFFFFF;
	/**
	 * Set when showRefreshAction runs before the refresh menu item exists, so onCreateOptionsMenu
	 * can start the progress action once the menu is built; hideRefreshAction clears it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True when the playlist is expandable, which keeps the refresh item in the options menu; when
	 * false, onCreateOptionsMenu removes that item and forgets refreshMenuItem.
	 */
	private boolean needRefreshAction;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * When true, the first place where both a playlist and the audio service are ready plays track
	 * 0 and clears the flag; onServiceConnected and refreshPlaylistAdapter both check it.
	 */
	private boolean pendingRefresh;
	private boolean playlistExpandable;
	/**
	 * The trackInfo fields below hold the content of info dialog 2. They are saved in
	 * onSaveInstanceState and restored in onCreate, so a rotation redraws the same text and scroll
	 * offset.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while progress dialog 3 is up; non-null means a lookup is
	 * pending. It is saved as a parcelable, so a recreated activity can start the lookup again.
	 */
	AudioItem gettingTrackItem;
	/**
	 * The running metadata task; cancelling progress dialog 3 or destroying the activity cancels
	 * it, and every callback sets this back to null.
	 */
	MetadataTask trackInfoTask;
	/**
	 * Compared with a track URI by isDifferentFromLast to decide whether a live stream's metadata
	 * must be fetched. Volatile because metadata callbacks may run off the main thread.
	 */
	volatile String lastErrorHtml;
	/**
	 * These two fields carry a set-as-sound request across the confirm dialog, the system settings
	 * screen and the permission callback. Codes 1, 2 and 3 mean ringtone, notification and alarm,
	 * and -1 in either field means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	/**
	 * playerBound turns true in onServiceConnected, while bindRequested turns true as soon as
	 * bindService is called, so onStart and playTrack do not bind twice while a connection is
	 * pending; onStop unbinds if either is set and clears both.
	 */
	private boolean playerBound = false;
	private boolean bindRequested = false;
	/**
	 * Each receiver is registered in onStart only when its field is null and is set back to null
	 * by onStop after unregistering, which keeps the registration single.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;
	private CacheServiceSession cacheServiceSession;
	/**
	 * A new cleanup task starts each time the cache service connects; onStop cancels it so it does
	 * not outlive the binding.
	 */
	private CacheCleanupTask cacheCleanupTask;
	private View trackInfoView;
	private Dialog trackInfoDialog;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * A single Toast is reused by showToast, so a new message replaces the one on screen instead
	 * of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * The four menu flags gate both which context-menu entries are added and whether a selected
	 * entry still acts.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionVisible = true;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The visibility that the next blink tick applies to the current-time text; each tick flips
	 * it.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed, so its posts run on that thread; metadata
	 * callbacks go through it before touching dialogs or toasts.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingInstance;
	/**
	 * Display rotation read in onCreate; -1 means the default display was not available.
	 */
	private int lastRotation = -1;

	// Toggles the current time text while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// Each tick applies blinkVisible and then flips it, so successive ticks alternate
			// visible and invisible. This runnable does not post itself again, and stopBlinking
			// removes it through the timer's handler.
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * The pending code and index are stored first, because the dialog listeners and
	 * onRequestPermissionsResult read them later. With permission already granted, the sound is
	 * set at once and the pending pair is cleared. Otherwise a rationale dialog may come first,
	 * and then the system permission request is made with the same code.
	 */
	private void requestStoragePermission(int requestCode, final int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// showConfirmDialog gives this one listener to both buttons, so the button
						// index decides: OK asks for the permission, and anything else drops the
						// pending request.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audio293081.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};
				showConfirmDialog(message, positiveListener, cancelListener);
			} else {
				// No rationale is needed, so the request goes straight to the system and the
				// answer arrives in onRequestPermissionsResult under the same code.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Codes 1, 2 and 3 become the three RingtoneManager types; any other code sets
			// nothing, but the pending pair is still cleared.
			switch (requestCode) {
			case 1 :
				setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2 :
				setTrackAsSound(trackIndex,
						RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3 :
				setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Always asks through a confirm dialog. OK opens the system write-settings screen for this
	 * package with request code 50, and onActivityResult then checks canWriteSettings and
	 * continues with requestStoragePermission using the stored code and index.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.tallalio.seputar.mitos.suara.tokek.terbaru"));
					startActivityForResult(intent, 50);
					break;
				}
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};
		showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
	}

	/**
	 * Gives the label used in the error toasts. Only the ringtone, notification and alarm types
	 * are accepted; any other value throws IllegalArgumentException, so callers must pass one of
	 * those three.
	 */
	private String getSoundTypeName(int type){
		String typeName;
		switch (type){
		case RingtoneManager.TYPE_RINGTONE: typeName = getString(R.string.ringtone); break;
		case RingtoneManager.TYPE_NOTIFICATION: typeName = getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_ALARM: typeName = getString(R.string.alarm_sound); break;
		default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file no older than maxAge
	 * milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver. onCreate passes one day, or 0 while a track-info dialog is being
	 * restored, and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.LOAD",
			null,
			Audio293081.this, Audio293081_PlaylistManager.class);
		intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.FILENAME",
				"Audio293081_playlist.json");
		intent.putExtra(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Called from metadata callbacks that may run off the main thread, so the task fields are
	 * cleared here and all dialog work is posted to mainHandler. The posted code removes progress
	 * dialog 3, fills the info fields and shows dialog 2, whose onPrepareDialog copies them into
	 * the views.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
		trackInfoTask = null;
		gettingTrackItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					removeDialog(3);
					// The empty-stats check compares references, so only the exact object returned
					// by ShoutcastStats.empty() counts as no stats; non-live lookups always pass
					// that object.
					if (stats != null && stats != ShoutcastStats.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						// With a song title the dialog title stacks both, separated by one blank
						// line: item title "Radio" and song "Track" give "Radio", an empty line,
						// then "Track".
						if (stats.getSongTitle().length() > 0) {
							trackInfoTitle = item.title +
									lineSeparator + lineSeparator +
									stats.getSongTitle();
						}
						else {
							trackInfoTitle = item.title;
						}
						// A non-zero status reads as online; the other stats lines follow in a
						// fixed order: listeners, peak, maximum, bitrate.
						String status = (stats.status != 0 ?
								getString(R.string.metadata_status_online) :
								getString(R.string.metadata_status_offline));
						trackInfoShoutcast = status + lineSeparator +
								getString(R.string.metadata_current_listeners,
										stats.currentListeners, stats.uniqueListeners) + lineSeparator +
								getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator +
								getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator +
								getString(R.string.metadata_bitrate, stats.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are never filled on this path, so onPrepareDialog
					// hides those three sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isDifferentFromLast(item.uri);
				}
			});
		}
	}

	/**
	 * Clears the track-info fields and the scroll offset before a new lookup result is filled in.
	 */
	void resetTrackInfoState() {
		// Each field is set to an empty string rather than null, which onPrepareDialog treats the
		// same way by hiding the section.
		trackInfoTitle = "";
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
		trackInfoScrollY = 0;
	}

	/**
	 * Refills the info dialog's views from the fields while that dialog is showing.
	 */
	void refreshTrackInfoViews() {
		// Calling onPrepareDialog directly repaints the open dialog; nothing happens while the
		// dialog is hidden, since it is prepared again when shown.
		if ((trackInfoDialog != null) && trackInfoDialog.isShowing()) {
			onPrepareDialog(2, trackInfoDialog);
		}
	}

	/**
	 * Redraws the rows, so that the list follows the track whose info changed.
	 */
	void notifyTrackInfoChanged() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private boolean cacheFileExists(String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise the
		// file at the service's path for that URI decides.
		return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
				(new File(cacheService.getFilePath(uri)).exists());
	}

	private void stopBlinking() {
		// Does nothing when the time view has not been looked up yet. Otherwise it removes the
		// pending tick, marks the timer stopped and forces the text visible, so a stop in
		// mid-blink never leaves the time hidden.
		if ((blinkTimer != null) && (currentTimeView != null)) {
			blinkTimer.handler.removeCallbacks(blinkTimer.task);
			blinkTimer.running = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlinking() {
		if (blinkTimer != null) {
			// The running flag keeps repeated calls from posting the task twice; the first tick
			// comes after one timer interval.
			if (!blinkTimer.running) {
				blinkTimer.handler.postDelayed(blinkTimer.task, blinkTimer.interval);
				blinkTimer.running = true;
			}
		}
	}

	private void resetProgress() {
		// The seek bar is looked up lazily, because onStop sets the cached reference to null.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// Moves the service's current track into the new playlist and hands that playlist to the service.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist. When the service already has a list,
		// the new list may first receive the service's current track index and always receives its
		// playback state. Then the new list becomes the service's playlist, with the track offset
		// reset.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Makes sure Playlist is ready before its fields are compared below.
				Playlist.ensureLoaded();
				Playlist current = playlist;
				boolean samePlaylist;
				// The old local list counts as the same as the service list when it is the same
				// object or when all ten compared fields match; a null local list fails the
				// instanceof test and counts as different.
				if (current == serviceList) {
					samePlaylist = true;
				}
				else if (current instanceof Playlist) {
					samePlaylist = ObjectUtil.equal(serviceList.ownerClass, current.ownerClass)
							&& ObjectUtil.equal(serviceList.playlistId, current.playlistId)
							&& ObjectUtil.equal(serviceList.updateSource, current.updateSource)
							&& ObjectUtil.equal(serviceList.folder, current.folder)
							&& ObjectUtil.equal(serviceList.shuffleMode, current.shuffleMode)
							&& ObjectUtil.equal(serviceList.timestamp, current.timestamp)
							&& ObjectUtil.equal(serviceList.repeatMode, current.repeatMode)
							&& ObjectUtil.equal(serviceList.expandedTime, current.expandedTime)
							&& ObjectUtil.equal(serviceList.items, current.items)
							&& ObjectUtil.equal(serviceList.shuffleOrder, current.shuffleOrder);
				}
				else {
					samePlaylist = false;
				}
				if (!samePlaylist) {
					// The two lists differ and the service's list is not the same playlist as the
					// incoming one, so the method returns here and the service keeps its own
					// playlist untouched.
					if (!serviceList.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = serviceList.getCurrentIndex();
					// The service's own index is trusted only when it points at the item the
					// service is actually playing. Otherwise the playing item is searched for in
					// the new list, first by equals and then by URI ignoring case: playing "a.mp3"
					// against new items "b.mp3" and "A.MP3" gives index 1 when equals finds
					// nothing.
					if ((currentTrackIndex == -1) ||
							(!AudioItem.isSame(serviceList.getItem(currentTrackIndex),
									audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						currentTrackIndex = -1;
						if (currentItem != null) {
							if ((newPlaylist.items != null) && (currentItem != null)) {
								int itemCount = newPlaylist.items.size();
								for (int index = 0; index < itemCount; index++) {
									if (currentItem.equals(newPlaylist.items.get(index))) {
										currentTrackIndex = index;
										break;
									}
								}
							}
							if (currentTrackIndex == -1) {
								String currentUri = currentItem.uri;
								if ((newPlaylist.items != null) && (currentUri != null)) {
									int itemCount = newPlaylist.items.size();
									for (int index = 0; index < itemCount; index++) {
										if (currentUri.equalsIgnoreCase(newPlaylist.items.get(index).uri)) {
											currentTrackIndex = index;
											break;
										}
									}
								}
							}
						}
					}
					// An index of -1 or one out of range leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copies the service's state whenever the service has a list, so rows and saved
				// state see whether the track is playing or paused.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.trackOffset = 0;
		}
	}

	/**
	 * Reconciles cache entries with storage and playback state off the main thread and tells the
	 * adapter to redraw when anything changed. doInBackground reads owner without a null check, so
	 * owner must be set before execute(), as cacheServiceConnection does.
	 */
	final class CacheCleanupTask extends AsyncTask {
		Audio293081 owner;

		@Override
		protected final void onPostExecute(Object result) {
			// The adapter is refreshed only when the task was not cancelled and something changed;
			// onStop cancels the task, so no refresh reaches a stopped screen.
			Boolean changed = (Boolean)result;
			if ((!isCancelled()) &&
					(changed.booleanValue()) &&
					(owner.recyclerView != null)) {
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;
			// With no playlist or no cache service, nothing is checked and the result is false.
			if ((owner.playlist != null) && (owner.cacheService != null)) {
				boolean mounted;
				String extStorageState =
					Environment.getExternalStorageState();
				// Storage counts as mounted even when read-only, because existing cached files
				// only need to be read.
				if ((Environment.MEDIA_MOUNTED.equals(extStorageState)) ||
						(Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))) {
					mounted = true;
				}
				else {
					mounted = false;
				}
				boolean allowDownload =
					NetworkChecker.isConnected();
				// With the audio service bound, cache flags and play statuses are both reconciled;
				// without it, only cached flags whose files are gone are cleared.
				if (owner.audioService != null) {
					boolean currentPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
					// The playing item is used only when this screen's playlist is the service's;
					// otherwise an empty item stands in, so no row can match as the current track.
					AudioItem currentItem = currentPlaylist ?
						owner.audioService.getCurrentItem() :
						AudioItem.empty();
					int playlistSize = owner.playlist.size();
					changed = false;
					for (int index = 0; index < playlistSize && !isCancelled(); index++) {
						AudioItem rowItem = owner.playlist.getItem(index);
						if (rowItem == null) {
							continue;
						}
						String fromUri = rowItem.uri;
						// URIs are compared after AudioItem.normalizeUri and ignoring case, so two
						// spellings of the same track count as one.
						boolean sameTrack = ((currentItem != null) &&
								(rowItem.uri != null) &&
								(currentItem.uri != null)) &&
								(AudioItem.normalizeUri(rowItem.uri)
										.equalsIgnoreCase(AudioItem.normalizeUri(currentItem.uri)));
						if (owner.cacheService.contains(fromUri)) {
							CacheItem cacheItem = owner.cacheService.getItem(fromUri);
							// A cached flag survives only when storage is mounted and the file
							// still exists; otherwise it is cleared and the list is marked
							// changed.
							if (cacheItem.cached && !(mounted && owner.cacheFileExists(fromUri))) {
								owner.cacheService.setCached(fromUri, false);
								changed = true;
							}
							CacheItem.CacheStatus cacheStatus = cacheItem.status;
							// While a network connection is up, queued downloads are restarted for
							// downloadable tracks that are not live streams; otherwise a PLAYING
							// or STREAMING status left on a row that is not the current track is
							// reset to STOPPED.
							if ((allowDownload) &&
									(cacheStatus == CacheItem.CacheStatus.QUEUED)) {
								if ((rowItem.isDownloadable()) &&
										(!rowItem.type.isLiveStream())) {
									owner.cacheService.download(rowItem.uri, false, false);
								}
							}
							else if (((cacheStatus == CacheItem.CacheStatus.PLAYING) ||
									(cacheStatus == CacheItem.CacheStatus.STREAMING)) &&
									((!currentPlaylist) ||
									(!sameTrack))) {
								owner.cacheService.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
								changed = true;
							}
						}
						// The current row takes its status from the service: STREAMING or PLAYING
						// while playing, PAUSED while paused; any other state leaves the row as it
						// was.
						if ((currentPlaylist) && (sameTrack)) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.cacheService.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
									changed = true;
								}
								else {
									owner.cacheService.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
									changed = true;
								}
							}
							else if (owner.audioService.isPaused()) {
								owner.cacheService.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
				else {
					// Without a playback service no status can be checked, so only stale cached
					// flags are cleared here.
					int playlistSize = owner.playlist.size();
					changed = false;
					for (int index = 0; index < playlistSize && !isCancelled(); index++) {
						AudioItem rowItem = owner.playlist.getItem(index);
						if (rowItem != null) {
							String fromUri = rowItem.uri;
							if (owner.cacheService.contains(fromUri) &&
									owner.cacheService.getItem(fromUri).cached &&
									!(mounted && owner.cacheFileExists(fromUri))) {
								owner.cacheService.setCached(fromUri, false);
								changed = true;
							}
						}
					}
				}
			}
			return new Boolean(changed);
		}

		/**
		 * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so a
		 * cancelled run never refreshes the adapter.
		 */
		@Override
		protected final void onCancelled() {
		}
	}
	
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless this screen's playlist is the service's playlist,
			// so another screen's playback never moves this seek bar or title.
			String action = intent.getAction();
			if (isPlayingCurrentPlaylist()) {
				if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.STATE_CHANGED".equals(action)) {
					// The state name is parsed with valueOf, so a name outside
					// AudioService.PlaybackState throws instead of being skipped.
					String playbackStateName =
						intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.STATE");
					AudioService.PlaybackState playbackState =
						AudioService.PlaybackState.valueOf(playbackStateName);
					switch (playbackState) {
					case Preparing: {
						// Preparing shows the pause button, stops blinking and zeroes the position
						// before any audio starts.
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					}
					case Stopped: {
						resetProgress();
						updatePlayPauseButtons(false);
						stopBlinking();
						// A stopped player blanks the title unless it already shows the no_track
						// text, which stays visible.
						if ((statusText != null) &&
								(!statusText.equals(getString(R.string.no_track)))) {
							setTrackTitle("");
						}
						break;
					}
					case Playing: {
						// Playing goes through updateSeekBar, which sets the duration and starts
						// the once-a-second progress updates.
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					}
					case Paused: {
						updatePlayPauseButtons(false);
						startBlinking();
						break;
					}
					default:
						break;
					}
					// After any state change the rows are redrawn, so each row's play marker
					// follows the service state.
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The position extra falls back to 0 when it is missing.
						int seekPosition =
							intent.getIntExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormat.format(seekPosition));
					}
				}
				else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra(
								"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.NOW_PLAYING_TEXT");
					// An empty or missing text becomes the no_track string. A non-empty text
					// arriving while the player is stopped is blanked unless the title already
					// shows no_track.
					if ((text != null) && (text.length() != 0)) {
						if ((audioService != null) &&
								(audioService.getState() == AudioService.PlaybackState.Stopped) &&
								(statusText != null) &&
								(!statusText.equals(getString(R.string.no_track)))) {
							text = "";
						}
					}
					else {
						text = getString(R.string.no_track);
					}
					setTrackTitle(text);
				}
				else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.TRACK_CHANGED".equals(action)) {}
				else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.ERROR".equals(action)) {
					// A null message leaves the current title in place.
					String errorMessage = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Decided before playlist is replaced: the new list is given to the service again
			// after syncing only when the service exists and its playlist is absent or is the same
			// playlist as the old local one. A null service makes this false, which also keeps the
			// setPlaylist call below from running on null.
			boolean reassignPlaylist = true;
			String action = intent.getAction();
			if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				if ((audioService == null) ||
						((audioService.getPlaylist() != null) &&
						(!audioService.getPlaylist().isSameAs(playlist)))) {
					reassignPlaylist = false;
				}
				// Modes are read from preferences before the swap, so the loaded list takes the
				// user's stored shuffle and repeat modes rather than the ones it was saved with.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager hands its result over through a static current playlist; when that
				// is null, nothing on screen changes.
				Playlist theList = Audio293081_PlaylistManager.getCurrentPlaylist();
				if (theList != null) {
					playlist = theList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					// A loaded list is saved back through the manager; the expanded path below
					// does not save, because expandPlaylist already asks the manager to save after
					// expanding.
					savePlaylist();
					if (reassignPlaylist){
						audioService.setPlaylist(playlist);
						audioService.trackOffset = 0;
					}
					updateSeekBar();
					// A paused track keeps its blinking time after the list is replaced.
					if ((audioService != null) && (isPlayingCurrentPlaylist()) &&
							(audioService.getState() == AudioService.PlaybackState.Paused)) {
						startBlinking();
					}
				}
			}
			else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be loaded, so the list is built again from the resource
				// arrays through the manager.
				expandPlaylist();
			}
			else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if ((audioService == null) ||
						((audioService.getPlaylist() != null) &&
						(!audioService.getPlaylist().isSameAs(playlist)))) {
					reassignPlaylist = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist theList = Audio293081_PlaylistManager.getCurrentPlaylist();
				if (theList != null) {
					playlist = theList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					if (reassignPlaylist){
						audioService.setPlaylist(playlist);
						audioService.trackOffset = 0;
					}
				}
				// The refresh progress action is stopped even when the manager returned no
				// playlist.
				hideRefreshAction();
			}
			else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra(
						"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The status extra is parsed with ExpandStatus.valueOf; only ERROR_EXPANDING
					// stops the refresh progress, and other statuses are ignored.
					ExpandStatus expandStatus =
							ExpandStatus.valueOf(status);
					switch (expandStatus) {
						case ERROR_EXPANDING: {
							hideRefreshAction();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		// The same listener is attached to OK and Cancel, so the listener must switch on the
		// button index; Back or a tap outside goes to cancelListener instead.
		new android.support.v7.app.AlertDialog.Builder(Audio293081.this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}
	
	private boolean isPlayingCurrentPlaylist() {
		// True only when both the service and the local playlist exist and the local list is the
		// same playlist as the service's; playback broadcasts, the seek bar and the prev and next
		// buttons all depend on it.
		return (audioService != null) && (playlist != null) &&
			(playlist.isSameAs(audioService.getPlaylist()));
	}	

	private String describeItem(AudioItem item) {
		String listeningTo = "";
		// Builds "title (album, artist, year)" from the non-empty parts, followed by the URI for
		// remote items. Title "Song", no album, artist "X" and year "1999" give "Song (X, 1999)".
		// Without a title, the URI alone is used, and with neither, an empty string goes into the
		// listening_to format.
		if ((item != null) && (item.title != null) && (item.title.length() > 0)) {
			String album = item.album;
			String artist = item.artist;
			String year = item.year;
			boolean hasAlbum = ((album != null) && (album.length() > 0));
			boolean hasArtist = ((artist != null) && (artist.length() > 0));
			boolean hasYear = ((year != null) && (year.length() > 0));
			listeningTo = item.title;
			if (hasAlbum || hasArtist || hasYear) {
				listeningTo += " (";
				if (hasAlbum) {
					listeningTo += album;
					if (hasArtist) {
						listeningTo += ", " + artist;
					}
					if (hasYear) {
						listeningTo += ", " + year;
					}
				}
				else if (hasArtist) {
					listeningTo += artist;
					if (hasYear) {
						listeningTo += ", " + year;
					}
				}
				else if (hasYear) {
					listeningTo += year;
				}
				listeningTo += ")";
			}
			if (item.isRemote()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += item.uri;
			}
		}
		else if ((item != null) && (item.uri != null) &&
				(item.uri.length() > 0)) {
			listeningTo = item.uri;
		}
		else {
			listeningTo = "";
		}
		return getString(R.string.listening_to,
				listeningTo);
	}
	
	private void updatePlayPauseButtons(boolean visible) {
		// The argument means the player is playing; the pause button shows only when that is true
		// and this screen's playlist is the current one, and the play button shows in every other
		// case, so exactly one of the two is visible.
		boolean actuallyVisible = ((visible) &&
				(isPlayingCurrentPlaylist()));
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (actuallyVisible) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (actuallyVisible) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isDifferentFromLast(String html) {
		// A null value always returns false, so a live stream without a URI skips the remote
		// lookup.
		return (html != null) && (!html.equals(lastErrorHtml));
	}

	private boolean hasPhoneService() {
		// Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE makes it
		// false, which hides and blocks the ringtone action.
		boolean hasService = true;
		TelephonyManager telephonyManager;
		if ((telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)) != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasService = false;
			}
		}
		return hasService;
	}

	private boolean canWriteSettings() {
		// Before API level 23 no separate write-settings grant exists, so the check passes.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to ServiceBinder, so the service must return that type from
			// onBind.
			audioService = (AudioService) ((ServiceBinder)service).serviceRef.get();
			playerBound = true;
			updateSeekBar();
			if (audioService.getState() ==
					AudioService.PlaybackState.Paused) {
				// A paused track starts blinking as soon as the screen connects.
				startBlinking();
			}
			if ((playlist != null) && (audioService != null)) {
				Playlist serviceList = audioService.getPlaylist();
				// A service with no list, or an empty one, takes this screen's playlist without
				// continuing playback.
				if ((serviceList == null) || (serviceList.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.trackOffset = 0;
					audioService.setContinuePlayback(false);
				}
				else if (playlist.isSameAs(serviceList)) {
					playlist = serviceList;
					audioService.trackOffset = 0;
					audioService.setContinuePlayback(false);
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
				if (pendingRefresh) {
					playTrack(0);
					pendingRefresh = false;
				}
			}
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only playerBound is cleared; audioService keeps its last reference until onDestroy.
			playerBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Same binder contract as the audio service: the IBinder must be a ServiceBinder.
			cacheService = (AudioCacheService) ((ServiceBinder)service).serviceRef.get();
			cacheServiceBound = true;
			String fileName = "Audio293081_cache.dat";
			if (fileName.length() > 0) {
				// With no file loaded, the service loads this screen's cache file. When a
				// different file is loaded, this name is stored as the pending one and the service
				// is asked to save the loaded file. When the same file is loaded, the pending name
				// is cleared.
				if ((cacheService.loadedFilename == null) ||
						(cacheService.loadedFilename.length() == 0)) {
					cacheService.loadCache(fileName);
				}
				else if (!fileName.equals(cacheService.loadedFilename)) {
					cacheService.pendingLoadFilename = fileName;
					cacheService.saveCache(cacheService.loadedFilename);
				}
				else {
					cacheService.pendingLoadFilename = "";
				}
			}
			// A fresh cleanup task runs on every connection, so cache flags are checked against
			// storage each time the screen starts.
			cacheCleanupTask = new CacheCleanupTask();
			cacheCleanupTask.owner = Audio293081.this;
			cacheCleanupTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheServiceSession = null;
		}
	};

	private void expandPlaylist() {
		// Seeds the manager with an empty playlist that carries this screen's id, update source,
		// modes and owner class, then passes the resource arrays to expand from.
		// SAVE_AFTER_EXPANDING makes the manager save the result, and the outcome returns as
		// PLAYLIST_EXPANDED or ERROR. The refresh progress starts here and stops when either
		// arrives.
		Intent intent = new Intent(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio293081_PlaylistManager.class);
		
		Playlist.PlaylistBuilder builder =
				new Playlist.PlaylistBuilder(this);
		// Uses the same playlist id as the list built in onCreate.
		builder.playlistId = "Audio293081/playlist_774134_671848_293081";
		builder.updateSource = Playlist.UpdateSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClass = getClass().getName();

		Audio293081_PlaylistManager.setCurrentPlaylist(builder.build());
		
		intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio293081_track_files);
		intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio293081_track_titles);
		intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio293081_track_descriptions);
		
		intent.putExtra(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio293081_track_types);
		
		intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.FILENAME",
				"Audio293081_playlist.json");
		intent.putExtra(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		
		startService(intent);
		
		showRefreshAction();
	}

	private void refreshPlaylistAdapter() {
		if (recyclerView != null) {
			// The first call creates the adapter with this activity as both the click and the
			// context-menu listener; later calls only swap the playlist.
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Scrolls back to the row that savePlaylistState recorded when the screen was last
				// paused, or to row 0.
				int listIndex = prefs.getInt("listIndex", 0);
				if (layoutManager != null) {
					layoutManager.scrollToPosition(listIndex);
				}
			}
			if (pendingRefresh && (playlist != null) && (audioService != null)) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Because && binds tighter than ||, track 0 plays when the service is stopped, or
				// when it is paused on a different playlist.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				pendingRefresh = false;
			}
		}
	}
	
	@Override
	public void onClick(final View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The local playlist is handed to the service on every press, so play always
					// starts from what this screen shows, at its current index, or 0 without a
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.trackOffset = 0;
					Intent intent = new Intent(audioService.getPlayAction(),
							null,
							Audio293081.this,
							audioService.getClass());
					int currentTrackIndex;
					if (playlist != null) {
						currentTrackIndex = playlist.getCurrentIndex();
					}
					else {
						currentTrackIndex = 0;
					}
					intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TRACK_INDEX",
						currentTrackIndex);
					intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.PLAYER_TYPE",
						0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this list, it moves the track; otherwise only the local
				// index moves and the rows are redrawn, so the selection changes without starting
				// playback.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio293081.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceTrigger.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio293081.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// Toggles between SEQUENTIAL and SHUFFLE; any other mode counts as shuffled and
				// switches to SEQUENTIAL.
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Each press moves the repeat mode one step: OFF, ONE_TRACK, ALL_TRACKS and back
				// to OFF.
				switch (repeatMode) {
				case OFF :
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	private void setTrackAsSound(int trackIndex, int ringtoneType) {
		// Checks in order: storage mounted for writing, a playlist, a valid index, not a live
		// stream, and a phone for ringtones; each failure shows its own toast. Only then is the
		// item sent to SetRingtoneService with the playlist folder and the sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
		// The group id encodes the action and the item id encodes the track index;
		// onContextItemSelected reads both back. An invalid index leaves the menu empty.
		if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// The track-info entry is added only when the item exists; the ringtone entry also
				// needs a phone.
				menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasPhoneService()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		boolean selected = true;
		// The track index travels as the menu item id; -1 is passed to the superclass.
		int trackIndex = menuItem.getItemId();
		if (trackIndex != -1) {
			switch (menuItem.getGroupId()) {
			case 1 : {
				if (ringtoneMenuEnabled) {
					// The write-settings grant is checked first, and the storage permission
					// second; the same code and index pass through both steps.
					if (canWriteSettings()) {
						requestStoragePermission(1, trackIndex);
					}
					else {
						requestWriteSettingsPermission(1, trackIndex);
					}
				}
				break;
			}
			case 2 : {
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, trackIndex);
					}
					else {
						requestWriteSettingsPermission(2, trackIndex);
					}
				}
				break;
			}
			case 3 : {
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, trackIndex);
					}
					else {
						requestWriteSettingsPermission(3, trackIndex);
					}
				}
				break;
			}
			case 4 : {
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String listeningTo = describeItem(item);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to,
										SettingsHelper.getAppName(this, appNameResId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			case 6 : {
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						// Showing dialog 3 starts the lookup in onPrepareDialog, which reads
						// gettingTrackItem, so it must be set before showDialog.
						gettingTrackItem = item;
						showDialog(3);
					}
				}
				break;
			}
			case 19 : {
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						// With the cache service bound, the file is deleted directly; otherwise a
						// DELETE intent starts the service with the URI.
						if (cacheService != null) {
							cacheService.deleteCachedFile(item.uri);
						}
						else {
							Intent intent = new Intent(
								"com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra(
								"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI",
								item.uri);
							startService(intent);
						}
					}
				}
				break;
			}
			case 12 : {
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						// Only downloadable tracks that are not live streams are queued; the last
						// argument and the AUTOPLAY extra are false here and true for group 11.
						if ((item.isDownloadable()) &&
								(!item.type.isLiveStream())) {
							if (cacheService != null) {
								cacheService.download(item.uri,
										false,
										false);
							}
							else {
								Intent intent = new Intent(
									"com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra(
									"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI",
									item.uri);
								intent.putExtra(
									"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY",
									false);
								startService(intent);
							}
						}
					}
				}
				break;
			}
			case 13 : {
				if ((playlist != null) && (cacheService != null)) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						String fromUri = item.uri;
						if ((cacheService.cache != null) && (fromUri != null) && (fromUri.length() > 0)) {
							CacheItem.CacheStatus cacheStatus = cacheService.cache.getStatus(fromUri);
							// Only a download in progress is cancelled; the cancel intent is sent
							// to FileDownloader through the cache service's context.
							if ((cacheStatus != CacheItem.CacheStatus.QUEUED) &&
									(cacheStatus == CacheItem.CacheStatus.DOWNLOADING)) {
								Intent intent = new Intent(
										"com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.action.CANCEL",
										null,
										cacheService.getApplicationContext(),
										FileDownloader.class);
								intent.putExtra(
										"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI",
										fromUri);
								cacheService.startService(intent);
							}
						}
					}
				}
				break;
			}
			case 11 : {
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						if ((item.isDownloadable()) &&
								(!item.type.isLiveStream())) {
							if (cacheService != null) {
								cacheService.download(item.uri,
										false,
										true);
							}
							else {
								Intent intent = new Intent(
										"com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI", item.uri);
								intent.putExtra(
										"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY", true);
								startService(intent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						}
					}
				}
				break;
			}
			case 16 : {
				if (audioService != null) {
					// Pause, stop and rewind act only when the chosen row is the current track of
					// the playlist the service is playing.
					if ((playlist != null) &&
						(playlist.isSameAs(audioService.getPlaylist())) &&
						(playlist.isCurrentIndex(trackIndex))) {
						audioService.trackOffset = 0;
						audioService.setContinuePlayback(false);
						startService(
							new Intent(
								audioService.getPauseAction(),
								null, this,
								audioService.getClass()));
					}
				}
				break;
			}
			case 17 : {
				if (audioService != null) {
					if ((playlist != null) &&
						(playlist.isSameAs(audioService.getPlaylist())) &&
						(playlist.isCurrentIndex(trackIndex))) {
						audioService.trackOffset = 0;
						audioService.setContinuePlayback(false);
						startService(
							new Intent(
								audioService.getStopAction(),
								null, this,
								audioService.getClass()));
					}
				}
				break;
			}
			case 18 : {
				if ((audioService != null) && (playlist != null)) {
					boolean listChanged = false;
					// On the playing track, the service seeks to 0 and the stored progress is
					// cleared; on any other row, only the stored progress in the cache is cleared.
					// The rows are redrawn in both cases.
					if ((playlist.isSameAs(audioService.getPlaylist())) &&
							(playlist.isCurrentIndex(trackIndex))) {
						audioService.trackOffset = 0;
						audioService.setContinuePlayback(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(
								playlist.getUri(trackIndex),
								0);
						}
						listChanged = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(
							playlist.getUri(trackIndex), 0);
						listChanged = true;
					}
					if (listChanged) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}		
			case 14 : {
				playTrack(trackIndex);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			}
			case 15 : {
				playTrack(trackIndex);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			}
			default : selected = super.onContextItemSelected(menuItem);
			}
		}
		else {
			selected = super.onContextItemSelected(menuItem);
		}
		return selected;
	}

	@Override
	public final void onTrackClick(int trackIndex){
		// Negative indexes such as RecyclerView.NO_POSITION are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			getEventName();
			getActivityTitleForAnalytics();
		}
	}

	private void playTrack(int trackIndex){
		if (playlist != null) {
			// The local index moves first, so the service receives the list already pointing at
			// the chosen track.
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		// The item is looked up through the adapter's playlist; when there is no item or no
		// service, nothing plays.
		if ((adapter != null) && (adapter.playlist != null)) {
			item = adapter.playlist.getItem(trackIndex);
		}
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.trackOffset = 0;
			audioService.setContinuePlayback(false);
			Intent intent = new Intent(
				audioService.getPlayAction(),
				null, this,
				audioService.getClass());
			intent.putExtra(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TRACK_INDEX",
					trackIndex);
			startService(intent);
			// Dropping the title view makes the next updateSeekBar fetch the now-playing text
			// again.
			trackTitleView = null;
			if (!playerBound) {
				bindRequested = true;
				// When not bound yet, the play intent is also used to bind; onServiceConnected
				// then updates the bar.
				bindService(intent,
					audioServiceConnection,
					Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	private static String getEventName() {
		// Always returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio293081_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor(){
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity(){
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {

		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.hasFeature(Audio293081.this, "material");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Audio293081_activity_title);
		// The controls layout is inflated into the stub; NO_ID keeps the inflated root's own id,
		// and the stub is hidden if nothing is inflated.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The layout must contain the recycler view; it is used without a null check here and in
		// later methods.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameResId == -1) {
			appNameResId = SettingsHelper.getAppNameResId(this);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info dialog is being restored when a lookup was pending or the info dialog
			// was showing; that forces a playlist age of 0 below.
			restoringTrackInfo = (gettingTrackItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}
		pendingRefresh = false;
		// If the manager is idle, an expandable playlist is loaded from its file with a maximum
		// age of one day. The age is 0 instead when a track-info dialog is being
		// restored. A playlist that is not expandable is built here, synchronously.
		if (!Audio293081_PlaylistManager.isWorking(this)) {
			// Expandability is recomputed here while the manager is idle, which overrides any
			// restored value.
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.playlistId = "Audio293081/playlist_774134_671848_293081";
				builder.loadState = Playlist.PlaylistBuilder.LoadState.LOADING;
				Resources resources = getResources();
				String[] files = resources.getStringArray(R.array.Audio293081_track_files);
				String[] titles = resources.getStringArray(R.array.Audio293081_track_titles);
				String[] descriptions = resources.getStringArray(R.array.Audio293081_track_descriptions);
				String[] types = resources.getStringArray(R.array.Audio293081_track_types);
				builder.items = null;
				builder.loadState = Playlist.PlaylistBuilder.LoadState.LOADING;
				buildItems: {
					// Items are built only when all four arrays exist and have the same length; 3
					// files with 2 descriptions leave items null while the playlist is still
					// marked loaded. A type name outside TrackType makes valueOf throw.
					if ((files != null) && (titles != null) && (descriptions != null) && (types != null)
							&& (files.length == titles.length) && (files.length == descriptions.length)
							&& (files.length == types.length)) {
						builder.items = new ArrayList<>(files.length);
						int count = files.length;
						for (int index = 0; index < count; index++) {
							// A cancelled build leaves the labeled block at once and skips the
							// timestamp and the LOADED state.
							if (builder.loadState == Playlist.PlaylistBuilder.LoadState.CANCELLED) {
								break buildItems;
							}
							AudioItem.TrackType trackType = AudioItem.TrackType.valueOf(types[index]);
							AudioItem.Builder itemBuilder = new AudioItem.Builder();
							itemBuilder.uri = files[index];
							itemBuilder.title = titles[index];
							itemBuilder.description = descriptions[index];
							itemBuilder.type = trackType;
							builder.items.add(itemBuilder.build());
						}
					}
					builder.timestamp = System.currentTimeMillis();
					builder.loadState = Playlist.PlaylistBuilder.LoadState.LOADED;
				}
				builder.updateSource = Playlist.UpdateSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.ownerClass = getClass().getName();
				playlist = builder.build();
				refreshPlaylistAdapter();
			}
		}
		else {
			// While the manager is busy, a fresh start recomputes expandability and a restored one
			// keeps the saved values; the playlist stays null until a manager broadcast arrives.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
			}
			if (Audio293081_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		// Volume keys adjust the music stream while this screen is visible.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
		// -1 means the icon colours come from the toolbar theme until a swatch arrives.
		applyToolbarTheme(-1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A lookup still running is cancelled so its callbacks find no task; the service reference
		// is dropped, since onStop has already unbound.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 50 : {
			// Code 50 comes from requestWriteSettingsPermission. The result code is not read;
			// canWriteSettings alone decides whether to go on to the storage step with the stored
			// code and index or to drop the request.
			if (canWriteSettings()) {
				if ((pendingRequestCode != -1) &&
						(pendingTrackIndex != -1)) {
					requestStoragePermission(pendingRequestCode, pendingTrackIndex);
				}
			}
			else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1 : {
				// An empty result array, as for an interrupted request, or a denial sets nothing.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2 : {
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3 : {
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default :
				super.onRequestPermissionsResult(requestCode,
						permissions, grantResults);
		}
		// The pending pair is cleared after every result, including codes passed to the
		// superclass.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	private void savePlaylistState() {
		if (layoutManager != null) {
			// Records the first fully visible row, or 0 when none is, for refreshPlaylistAdapter
			// to scroll back to, along with the playback state name and current index.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState",
								playlist.playbackState.name());
						editor.putInt("currentTrack",
							playlist.getCurrentIndex());
					}
					// commit writes at once, so the values are stored before the activity can be
					// killed after onPause.
					editor.commit();
				}
			}
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		// The mode is read from the "PLAYLIST_MODE" key, defaulting to SEQUENTIAL; a stored name
		// outside ShuffleMode makes valueOf throw. The playlist and service fallbacks run only
		// when no preferences object is returned.
		SharedPreferences prefs = getSharedPreferences("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String shuffleModeName = prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			// Turning shuffle on makes a new shuffle order in the local list.
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = audioService != null ?
				audioService.getPlaylist() : null;
		if (serviceList != null) { 
			serviceList.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				boolean useList = false;
				// The service list copies the local shuffle order when the sizes match or the
				// service list is empty, so both sides play the same order. Five local entries and
				// five service items copy the order; six service items make the service shuffle on
				// its own.
				if ((playlist != null) &&
					(playlist.shuffleOrder != null) &&
					((serviceList.items == null) ||
					(serviceList.items.size() == 0) ||
					(playlist.shuffleOrder.size() == serviceList.items.size()))) {
					serviceList.shuffleOrder =
						new ArrayList<>(playlist.shuffleOrder);
					useList = true;
				}
				if (!useList) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored under the key that getShuffleMode reads, so the mode survives restarts.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (button != null) {
			// SHUFFLE keeps the current drawable and uses the plain icon colour; every other mode
			// resets the drawable and uses the accent colour.
			switch (shuffleMode) {
			case SEQUENTIAL :
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE :
				button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
				break;
			default :
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		// Same pattern as getShuffleMode, using the "REPEAT_MODE" key with OFF as the default.
		SharedPreferences prefs = getSharedPreferences("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeName = prefs.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null){
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The service gets the mode first, then the local list; the indicator, the preference and
		// the optional toast follow.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView imageView =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			// OFF and ALL_TRACKS use the repeat drawable, ONE_TRACK the repeat-one drawable; OFF
			// is tinted with the accent colour, ONE_TRACK and ALL_TRACKS with the plain icon
			// colour.
			switch (repeatMode) {
			case OFF: {
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
				break;
				}
			case ONE_TRACK :
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(
						ThemeAttrs.resolveColor(this, R.attr.colorPrimary));
				imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded on restart: an EXPANDED manager status expands
		// again, a SAVED status loads the file with a one-day age limit, and other statuses do
		// nothing.
		if ((playlistExpandable)) {
			AdLoader.resume();
			ExpandStatus expandStatus =
				Audio293081_PlaylistManager.readStatus(this);
			if (expandStatus == ExpandStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (expandStatus == ExpandStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		// The keys here must match the ones onCreate reads back.
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the info dialog shows; otherwise
		// it is not written, and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView =
					trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scroll position and playback state are stored on every pause, so
		// refreshPlaylistAdapter can restore them later.
		savePlaylistState();
		retainingInstance = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private void showToast(String toastText) {
		// Null and empty texts are ignored.
		if ((toastText != null) && (toastText.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor already binding; the START intent carries player type
		// 0.
		boolean needPlayerBind = !playerBound && !bindRequested;
		if (needPlayerBind) {
			bindRequested = true;
			Intent intent = new Intent(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.audio.action.START",
					null,
					Audio293081.this,
					AudioService.class);
			intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.PLAYER_TYPE",
					0);
			bindService(intent,
				audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.STATE_CHANGED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.POSITION_CHANGED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.TRACK_CHANGED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.ERROR");
			// The filters add the DEFAULT category, so broadcasts sent to these receivers must
			// match it.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the seek bar and buttons up to date; while the service is not connected yet, this
		// only disables the bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if ((playlistExpandable) &&
				(!Audio293081_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (cacheCleanupTask != null) {
			cacheCleanupTask.cancel(true);
			cacheCleanupTask = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		// Unbinds even when only a bind was requested, since bindService succeeded at that point.
		if (playerBound || bindRequested) {
			unbindService(audioServiceConnection);
			playerBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped and looked up again the next time they are needed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem){
		boolean handled;
		switch(menuItem.getItemId()){
		case R.id.goto_current_track : {
			// This entry only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		case R.id.refresh : {
			savePlaylistState();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		}
		case R.id.repeat_mode_all : {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_off : {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_single : {
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		}
		case R.id.share : {
			String listeningTo = "";
			// The share text prefers the service's now-playing text plus the URI for remote items.
			// Without a prepared player it uses the current list item, and with neither it falls
			// back to the app name.
			if ((audioService != null) && (audioService.isPrepared())) {
				String nowPlaying = audioService.getNowPlayingText();
				if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
						(!nowPlaying.equals(getString(R.string.no_track)))) {
					listeningTo = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if ((currentItem != null) && (currentItem.isRemote())) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += currentItem.uri;
				}
			}
			else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				listeningTo = describeItem(playlist.getCurrentItem());
			}
			String shareText = listeningTo.length() == 0
					? getString(R.string.listening_to, SettingsHelper.getAppName(this, appNameResId))
					: listeningTo;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(intent);
			handled = true;
			break;
		}
		case R.id.shuffle_mode_off : {
			// Both shuffle entries return false, so the superclass also sees them.
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		}
		case R.id.shuffle_mode_on : {
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		}
		case R.id.stop : {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		default:
			handled = false;
		}
		// Unhandled items, and those that return false, go to the superclass.
		return handled || super.onOptionsItemSelected(menuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share item is always shown in the toolbar with its icon, or removed when
		// shareActionVisible is false.
		if (shareActionVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress action requested before the menu existed starts now that the item is
			// known.
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// Calls the superclass's three-argument overload with the inflated menu.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the stored modes each time the menu opens; any
		// repeat mode not listed checks OFF.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				MenuItem subItem;
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					subItem = subMenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					subItem = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
				}
				MenuItem subItem = subMenu.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * -1 means no swatch is available. A foregroundColor of -1 means that the colour is resolved
	 * from the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchRgb, int foregroundColor) {
		if (swatchRgb != -1) {
			toolbarColor = swatchRgb;
			LinearLayout layout = (LinearLayout)findViewById(
				R.id.music_controls);
			if (layout != null) {
				// The controls bar takes the swatch colour so it matches the toolbar.
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarTheme(foregroundColor);
	}

	private void applyToolbarTheme(int foregroundColor) {
		// -1 means the icon colour is taken as the foreground for the toolbar theme's background;
		// any other value is used as given.
		if (foregroundColor == -1) {
			int themeId = ThemeAttrs.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				iconColor = ThemeAttrs.getForegroundColor(ThemeAttrs.getBackgroundColor(this, themeId));
			}
		}
		else {
			iconColor = foregroundColor;
		}
		// The accent colour falls back to the icon colour when the toolbar theme cannot be
		// resolved.
		accentIconColor = iconColor;
		int themeId = ThemeAttrs.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			accentIconColor = ThemeAttrs.getAccentColor(ThemeAttrs.getBackgroundColor(this, themeId), iconColor);
		}
		// Transport buttons and time texts get the icon colour, and the shuffle and repeat
		// indicators get the accent colour until their update methods tint them by mode.
		ImageView imageView = (ImageView)findViewById(
				R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(
				R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
		imageView = (ImageView)findViewById(
				R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(
				R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(
				R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(
				accentIconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(iconColor);
		}
	}

	private void savePlaylist() {
		Intent intent = new Intent(
				"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.SAVE", null, this,
				Audio293081_PlaylistManager.class);
		intent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.FILENAME",
				"Audio293081_playlist.json");
			// The manager saves its static current playlist, so this screen's playlist is
			// published before the SAVE request starts.
			Audio293081_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showRefreshAction(){
		// Before the menu is built, the request is only remembered in startProgressWhenReady for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction(){
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					// A position of -1 sets progress to -1, which the seek bar clamps, and shows
					// "0:00".
					int seekPosition =
						audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormat.format(seekPosition));
					}
					else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}
					// Posts itself every 1000 ms while playing; it stops once playback ends, the
					// seek bar reference is cleared by onStop, or the service is gone.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};
	 
	private void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless this screen's playlist is the one the service plays.
			if ((audioService == null) ||
					(!isPlayingCurrentPlaylist())) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The bar's range is the track duration, so progress values are in the same
					// unit as the service's positions.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
							setTrackTitle(
								audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormat.format(seekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					// Periodic updates start one second later, and only while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only changes made by the user seek; progress set from code is ignored
						// here, so updates do not feed back into the player.
						if ((fromUser) && (audioService != null)) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormat.format(progress));
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			}
		}
	}

	private void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so it can be saved and shown later.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 3 is an indeterminate progress dialog; cancelling it stops the lookup and removes
		// the dialog, so the next showDialog builds it fresh.
		case 3 : {
			ProgressDialog progressDialog = new ProgressDialog(Audio293081.this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackItem = null;
						removeDialog(3);
					}
				}
			};
			progressDialog.setOnCancelListener(cancelListener);
			break;
		}
		case 2 : {
			// Dialog 2 inflates the info layout once and keeps it in trackInfoView for
			// onPrepareDialog and onSaveInstanceState; OK or cancel clears showingTrackInfo so a
			// later recreation does not reopen it.
			DialogInterface.OnClickListener closeClickListener = 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			};
			DialogInterface.OnCancelListener cancelListener = 
				new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			};
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			dialog = builder
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, closeClickListener)
				.setOnCancelListener(cancelListener)
				.create();
			trackInfoDialog = dialog;
			break;	
		}
		default : dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 3 : {
			// Dialog 3 starts a lookup each time it is shown. Live streams fetch remote stats only
			// when isDifferentFromLast allows it, and otherwise show the info at once with empty
			// stats. Assets and local files use their own tasks, and every failure removes dialog
			// 3 on the main thread and shows a toast.
			AudioItem item = gettingTrackItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (isDifferentFromLast(item.uri)) {
						gettingTrackItem = item;
						MetadataTask.Callback callback = 
							new MetadataTask.Callback(){

							public void onException(String url,
									Exception exception) {
								trackInfoTask = null;
								gettingTrackItem = null;
								if (mainHandler != null) {
									mainHandler.post(new Runnable() {
										public void run() {
											removeDialog(3);
											exception.printStackTrace();
											Toast.makeText(Audio293081.this,
												R.string.track_info_not_found,
												Toast.LENGTH_LONG).show();
										}
									});
								}
							}

							public void onMetadataFound(String url,
									final ShoutcastStats shoutcastStats) {
								trackInfoTask = null;
								gettingTrackItem = null;
								showTrackInfo(item, shoutcastStats);
							}

							public void onMetadataNotFound(String url,
									MetadataTask.NotFoundReason notFoundReason) {
								trackInfoTask = null;
								gettingTrackItem = null;
								if (mainHandler != null) {
									mainHandler.post(new Runnable() {
										public void run() {
											removeDialog(3);
											Toast.makeText(Audio293081.this,
												R.string.track_info_not_found,
												Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						};
						RemoteMetadataTask task =
								new RemoteMetadataTask(callback);
						trackInfoTask = task;
						String uri = item.uri;
						task.execute(new String[]{uri});
					}
					else {
						showTrackInfo(item, ShoutcastStats.empty());
					}
				}
				else {
					gettingTrackItem = item;
					MetadataTask.Callback callback = 
						new MetadataTask.Callback(){
						public void onException(String url,
								Exception e) {
							trackInfoTask = null;
							gettingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									public void run() {
										removeDialog(3);
										Toast.makeText(Audio293081.this,
											R.string.track_info_not_found,
											Toast.LENGTH_SHORT).show();
										}
								});
							}
						}
						public void onMetadataFound(String url,
								ShoutcastStats shoutcastStats) {
							trackInfoTask = null;
							gettingTrackItem = null;
							// Non-live tracks always show empty stats, so the stats section stays
							// hidden for them.
							showTrackInfo(item, ShoutcastStats.empty());
						}
						public void onMetadataNotFound(String url,
								MetadataTask.NotFoundReason notFoundReason) {
							trackInfoTask = null;
							gettingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									public void run() {
										removeDialog(3);
										Toast.makeText(Audio293081.this,
											R.string.track_info_not_found,
											Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					};
					if (item.isAsset()) {
						AssetMetadataTask task =
							new AssetMetadataTask(callback);
						trackInfoTask = task;
						try {
							AssetManager assetManager =
								getAssets();
							String uri = item.uri;
							String folder = playlist.folder;
							AssetFileDescriptor assetFileDescriptor;
							// A non-empty playlist folder is prefixed: folder "sounds" and uri
							// "a.mp3" open "sounds/a.mp3".
							if ((folder != null) && ("".equals(folder) == false)){
								uri = folder + "/" + uri;
							}
							assetFileDescriptor =
								assetManager.openFd(uri);
							task.execute(
								new AssetFileDescriptor[]{
									assetFileDescriptor});
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {
									public void run() {
										removeDialog(3);
										Toast.makeText(Audio293081.this,
											R.string.track_info_not_found,
											Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
					else {
						LocalMetadataTask task =
							new LocalMetadataTask(callback);
						trackInfoTask = task;
						String fileName = item.uri;
						task.execute(new String[]{fileName});
					}
				}
			}
			else {
				// No item to look up, for example after a failed restore; the progress dialog is
				// removed and an error toast shown.
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						public void run() {
							removeDialog(3);
							Toast.makeText(Audio293081.this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			break;
		}
		case 2 : {
			// Each section's heading, divider and text are shown only when its field is non-empty;
			// a missing title shows track_has_no_title.
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView titleTextView =
					(TextView)trackInfoView.findViewById(
							R.id.title_text);
				if (titleTextView != null) {
					if ((trackInfoTitle != null) &&
							(trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(
							getString(R.string.track_has_no_title));
					}
				}
				View infoTextView = trackInfoView.findViewById(
						R.id.artist_heading);
				View infoView = trackInfoView.findViewById(
						R.id.artist_line);
				TextView artistTextView =
					(TextView)trackInfoView.findViewById(
						R.id.artist_text);
				if ((trackInfoArtist != null) &&
						(trackInfoArtist.length() > 0)) {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				infoTextView = trackInfoView.findViewById(
						R.id.album_heading);
				infoView = trackInfoView.findViewById(
						R.id.album_line);
				TextView albumTextView =
						(TextView)trackInfoView.findViewById(
						R.id.album_text);
				if ((trackInfoAlbum != null) &&
						(trackInfoAlbum.length() > 0)) {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				infoTextView = trackInfoView.findViewById(
						R.id.year_heading);
				infoView = trackInfoView.findViewById(
						R.id.year_line);
				TextView yearTextView =
					(TextView)trackInfoView.findViewById(
						R.id.year_text);
				if ((trackInfoYear != null) &&
						(trackInfoYear.length() > 0)) {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				infoTextView = trackInfoView.findViewById(
						R.id.shoutcast_heading);
				infoView = trackInfoView.findViewById(
						R.id.shoutcast_line);
				TextView shoutcastTextView =
					(TextView)trackInfoView.findViewById(
						R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) &&
						(trackInfoShoutcast.length() > 0)) {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				infoTextView = trackInfoView.findViewById(
						R.id.description_heading);
				infoView = trackInfoView.findViewById(
						R.id.description_line);
				TextView descriptionTextView =
					(TextView)trackInfoView.findViewById(
						R.id.description_text);
				if ((trackInfoDescription != null) &&
						(trackInfoDescription.length() > 0)) {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(
								R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new text has been laid
							// out, which restores the saved offset.
							scrollView.post(new Runnable() {   
								public void run() {   
									scrollView.scrollTo(0, trackInfoScrollY); 
								}
							});  
						}
					}
				}
				else {
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		}
	}
}
