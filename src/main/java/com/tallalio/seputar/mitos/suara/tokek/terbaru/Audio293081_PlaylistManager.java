/*
 * Runs playlist loading, expanding and saving as queued background work, reports each outcome by
 * broadcast, and records progress in a private preferences file that other components query
 * through the static readStatus helpers. LOAD reads a saved playlist and, if it is recent enough,
 * makes it the shared current playlist. EXPAND rebuilds the current playlist from four
 * string-array resources and may then save it. SAVE writes the current playlist to a private file.
 * The static current playlist hands data from one step to the next, so EXPAND and SAVE expect an
 * earlier LOAD or setCurrentPlaylist; CANCEL acts as soon as it arrives by flagging the file and
 * builder the worker thread checks.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio293081_PlaylistManager extends IntentService {
	/**
	 * Shared between actions: LOAD and EXPAND replace it, EXPAND and SAVE read it; null means
	 * nothing has been loaded or set yet.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These are volatile because onStartCommand and onDestroy read or change them on the main
	 * thread while onHandleIntent runs on the worker thread.
	 */
	private volatile ExpandStatus status = ExpandStatus.UNKNOWN;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile boolean cancelled;

	private final static String PREFS_FILE = "com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager";

	/**
	 * A LOAD intent can pass zero or less as its max age to accept a file of any age.
	 */
	private final static long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 86400000 (default: maximum 1 day)
	private static final String EXTRA_STATUS = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.PLAYLIST_ID"; 
	private static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_LOAD = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
			"com.tallalio.seputar.mitos.suara.tokek.terbaru.Audio293081.PlaylistManager.broadcast.PLAYLIST_SAVED";

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist plist) {
		currentPlaylist = plist;
	}
	
	/**
	 * These helpers read the persisted status rather than a live instance, so they report the last
	 * state any instance wrote, even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == ExpandStatus.EXPANDING);
	}

	static boolean isWorking(ContextWrapper context) {
		ExpandStatus status = readStatus(context);
		return (status == ExpandStatus.LOADING || status == ExpandStatus.EXPANDING || status == ExpandStatus.SAVING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		ExpandStatus status = readStatus(context);
		return (status == ExpandStatus.LOADING || status == ExpandStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		ExpandStatus status = readStatus(context);
		return (status == ExpandStatus.SAVING || status == ExpandStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN when no status is stored; the stored string must be an ExpandStatus constant
	 * name because valueOf throws IllegalArgumentException otherwise, and setStatus only ever
	 * writes name() values.
	 */
	static ExpandStatus readStatus(ContextWrapper context) {
		ExpandStatus rval = ExpandStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				rval = ExpandStatus.valueOf(prefs.getString("STATUS", ExpandStatus.UNKNOWN.name()));
			}
		}
		return rval;
	}

	/**
	 * IntentService uses the name passed to super to name its worker thread.
	 */
	public Audio293081_PlaylistManager() {
		super("Audio293081_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While saving, the open file is left alone so the write can finish; otherwise a read or
		// write still in progress is marked CANCELLED for the worker to notice.
		if (status != ExpandStatus.SAVING) {
			// If the file is being saved to, let it finish
			boolean needToCancel = (playlistFile != null && 
					(playlistFile.state == Playlist.PlaylistFile.FileState.READING || 
					playlistFile.state == Playlist.PlaylistFile.FileState.WRITING) );
			if (needToCancel) {
				playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
			}
		}
		
		// A builder that is still building, or done but still held, is cancelled before the
		// service goes away.
		if (expander != null && 
				((expander.state == Playlist.PlaylistBuilder.BuildState.BUILDING) || 
						(expander.state == Playlist.PlaylistBuilder.BuildState.DONE))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the actions never overlap
	 * within one instance; each first sets a status so the static helpers report the work as in
	 * progress.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(ExpandStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				boolean ok = (fileName != null && !"".equals(fileName));
				if (ok) {
					// loadPlaylist returns null for a stale, missing, unreadable, busy or failed
					// file and leaves the matching status behind.
					Playlist loaded = loadPlaylist(fileName, maxAge);
					// The load counts as cancelled if CANCEL arrived, if the file is still busy
					// afterward, or if a builder left from an earlier expand on this instance was
					// cancelled.
					if (cancelled || 
							(playlistFile != null && playlistFile.isBusy()) ||
							(expander != null && expander.isCancelled())
							) {
						setStatus(ExpandStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} 
					else {
						// Only a successful load replaces the shared current playlist;
						// PLAYLIST_LOADED carries the file name so receivers can tell which load
						// finished.
						if (loaded != null) {
							if (loaded != null) {
								Intent bcastIntent = new Intent(); 
								bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED); 
					            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
					            Audio293081_PlaylistManager.setCurrentPlaylist(loaded);
				            	bcastIntent.putExtra(EXTRA_FILENAME, fileName);
			                    sendBroadcast(bcastIntent); 
							}
						} 
						else {
							// PLAYLIST_NOT_LOADED carries the status loadPlaylist left, such as
							// STALE for an old file or NOT_FOUND for a missing one; a file left
							// FAILED keeps LOADING here.
							Intent bcastIntent = new Intent(); 
							bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED); 
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
							bcastIntent.putExtra(EXTRA_STATUS, status.name());
			            	bcastIntent.putExtra(EXTRA_FILENAME, fileName);
		                    sendBroadcast(bcastIntent); 
						}
					}
				} 
				else {
					// An absent or empty file name skips the load; the error broadcast omits the
					// name when it is null.
					setStatus(ExpandStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(ExpandStatus.EXPANDING);
				// Without a prior load or setCurrentPlaylist this ends at ERROR_EXPANDING, with an
				// error broadcast that carries neither a file name nor an ID.
				Playlist src = getCurrentPlaylist();
				if (src != null) {
					// Kept so both failure broadcasts below can name the source playlist even when
					// no expanded list is produced.
					String srcId = src.playlistId;
					// Each of these four IDs must name a string array resource; the arrays go
					// together to withEntries.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Needs both the SAVE_AFTER_EXPANDING flag and a non-empty name; a null name
					// passes here, but savePlaylist then rejects it with ERROR_SAVING.
					boolean saveWhenDone = (!"".equals(fileName))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	
					Playlist expandedlist = null;
					// A CANCEL that arrived before this point skips building entirely.
					if (cancelled) {
						setStatus(ExpandStatus.CANCELLED_EXPANDING);
						broadcastError(null, src.playlistId);
					} else {
						if (src != null) {
							Resources res = this.getResources();
							if (res != null) {
								// The builder is held in a field so onStartCommand and onDestroy
								// can cancel it while build() runs; storage path, MIME type, icon
								// type and sort order are copied from the source.
								this.expander = new Playlist.PlaylistBuilder(
										src.playlistId, src.playlistName);
								if (expander != null) {
									String[] files = res.getStringArray(filesRes);
									String[] titles = res.getStringArray(titlesRes);
									String[] descriptions = res.getStringArray(
											descriptionsRes);
									String[] trackTypes = res.getStringArray(trackTypesRes);
									expander.storagePath = src.storagePath;
									expander.mimeType = src.mimeType;
									expander.iconType = src.iconType;
									expander.sortOrder = src.sortOrder;
									expandedlist = expander.withEntries(files, titles,
											descriptions, trackTypes).build();
								}
							}
						}
					}
					
					// A cancel during build() overrides any result: the list is not made current
					// and CANCELLED_EXPANDING is reported instead.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(ExpandStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcId);
					} 
					else {
						// On success the expanded list becomes current and PLAYLIST_EXPANDED is
						// sent before any save, so receivers hear of it before its file is
						// written; the save then moves status on to SAVING and then SAVED or
						// ERROR_SAVING.
						if (expandedlist != null) {
							setStatus(ExpandStatus.EXPANDED);
							if (expandedlist != null) {
								Intent bcastIntent = new Intent(); 
								bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED); 
								bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
								Audio293081_PlaylistManager.setCurrentPlaylist(expandedlist);
								bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedlist.playlistId);
								sendBroadcast(bcastIntent); 
							}
							if (saveWhenDone) {
								savePlaylist(expandedlist, fileName);
							} 
						}
						else {
							setStatus(ExpandStatus.ERROR_EXPANDING);
							broadcastError(null, srcId);
						}
					}
				}
				else {
					setStatus(ExpandStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				// Writes whatever playlist is current; a null playlist or a missing name ends in
				// ERROR_SAVING.
				setStatus(ExpandStatus.SAVING);
				Playlist plist = getCurrentPlaylist();
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(plist, fileName);
			} 
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before super queues it for onHandleIntent,
	 * so CANCEL takes effect at once instead of waiting behind queued work; onHandleIntent later
	 * ignores the queued CANCEL.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which repeats its own cancel checks on any file or
				// builder still active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(final String fileName, final long maxAge) {
		Playlist rval = null;
		// The new file object is stored in the field before loading so a CANCEL or onDestroy can
		// mark this read CANCELLED.
		this.playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				// now is taken before reading, so time spent loading does not add to the file's
				// age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				// A load left busy or FAILED yields null and leaves the status at LOADING.
				if (! playlistFile.isBusy() && playlistFile.state != Playlist.PlaylistFile.FileState.FAILED) {
					final long age = now - playlistFile.lastModified;
					// A maxAge of zero or less disables the limit. With the default 86,400,000 ms,
					// a file modified 3,600,000 ms ago is FRESH and becomes a Playlist; one
					// 90,000,000 ms old, or with lastModified later than now (negative age), is
					// STALE and gives null.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						rval = new Playlist(playlistFile, this);
						setStatus(ExpandStatus.FRESH);
					} else {
						setStatus(ExpandStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(ExpandStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ExpandStatus.ERROR_LOADING);
			}
		}
		return rval;
	}
	
	private void savePlaylist(Playlist plist, final String fileName) {
		boolean okToSave = (plist != null && fileName != null && !"".equals(fileName));
		if (okToSave) {
			setStatus(ExpandStatus.SAVING);
			// Stored in the field where onDestroy can see it, but onDestroy leaves it alone while
			// status is SAVING.
			playlistFile = new Playlist.PlaylistFile(plist);

			if (playlistFile != null) {
				Playlist.PlaylistFile pfile = playlistFile;
				pfile.state = Playlist.PlaylistFile.FileState.WRITING;
				try {
					DataOutputStream dos = null;
					// The inner catch marks the file FAILED and rethrows, so the outer catch turns
					// any write, flush or close error into ERROR_SAVING; close runs even if flush
					// throws.
					try {
						// openFileOutput with MODE_PRIVATE creates or replaces the named file in
						// the app's private files directory.
						dos = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(fileName, MODE_PRIVATE)));
						pfile.writeTo(dos);
						pfile.state = Playlist.PlaylistFile.FileState.WRITTEN;
					} catch (IOException e) {
						pfile.state = Playlist.PlaylistFile.FileState.FAILED;
						throw e;
					} finally {
						if (dos != null) {
							try {
								dos.flush();
							} finally {
								dos.close();
							}
						}
					}
					// Reached only when writing, flushing and closing all succeeded.
					setStatus(ExpandStatus.SAVED);
					Intent bcastIntent = new Intent(); 
					bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED); 
		            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
	            	bcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(bcastIntent); 
				} catch (IOException e) {
					e.printStackTrace();
					okToSave = false;
				}
			}
		}
		// Covers both rejected input and I/O failure; the error broadcast includes the file name
		// only when it is not null.
		if (!okToSave) {
			setStatus(ExpandStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Updates both the in-memory field and the preferences file; commit writes synchronously, so a
	 * later readStatus sees the new value.
	 */
	private void setStatus(ExpandStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			} 
		} 
	}
	
	/**
	 * Always carries the current status name, so receivers can tell, for example,
	 * CANCELLED_LOADING from ERROR_EXPANDING; the file name and playlist ID are added only when
	 * they are not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent bcastIntent = new Intent(); 
		bcastIntent.setAction(Audio293081_PlaylistManager.BROADCAST_ERROR); 
       bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
       if (fileName != null) {
          bcastIntent.putExtra(EXTRA_FILENAME, fileName);
       }
       if (playlistId != null) {
          bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
       }
       sendBroadcast(bcastIntent); 
	}

}
