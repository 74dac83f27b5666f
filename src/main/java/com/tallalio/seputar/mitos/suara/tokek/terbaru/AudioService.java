package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with one MediaPlayer. Clients bind to reach it through
 * ServiceBinder and start it with the play, pause, stop, previous and next actions. Every change
 * is broadcast with Intent.CATEGORY_DEFAULT.
 */
public class AudioService extends Service implements
MediaPlayer.OnPreparedListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener {
	public enum PlaybackState { Stopped, Preparing, Playing, Paused }

	private static final String ACTION = "com.tallalio.seputar.mitos.suara.tokek.terbaru.audio.action.";
	private static final String BROADCAST = "com.tallalio.seputar.mitos.suara.tokek.terbaru.broadcast.";
	private static final String EXTRA = "com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.";

	/**
	 * Milliseconds into the track where the next PLAY starts. Tracks reached by next, previous or
	 * completion start at 0.
	 */
	public int trackOffset;
	/**
	 * Where the track being prepared starts, in ms.
	 */
	private int startOffset;
	private Playlist playlist;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Stopped;
	private AudioItem currentItem;
	private int playerType = PlayerType.STREAM.ordinal();
	/**
	 * Set when playback pauses: a PLAY of the paused track then continues from where it stopped.
	 * Cleared by clients that want the next PLAY to start the track afresh at trackOffset.
	 */
	private boolean continuePlayback;

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		if (getPlayAction().equals(action)) {
			if (playlist != null) {
				// Without a TRACK_INDEX, or with none selected (-1), the current track or else the
				// first one plays.
				int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
				play(index == -1 ? 0 : index, trackOffset);
			}
		}
		else if (getPauseAction().equals(action)) {
			if (state == PlaybackState.Playing) {
				player.pause();
				continuePlayback = true;
				setState(PlaybackState.Paused);
			}
		}
		else if (getStopAction().equals(action)) {
			stop();
		}
		else if ((getPreviousAction().equals(action) || getNextAction().equals(action)) && (playlist != null)) {
			// At either end of the list with repeat off (-1) the current track goes on.
			int index = getNextAction().equals(action) ? playlist.next(Playlist.AdvanceTrigger.MANUAL)
					: playlist.previous();
			if (index != -1) {
				continuePlayback = false;
				play(index, 0);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Continues the paused track when it is the one asked for and continuePlayback is set;
	 * otherwise prepares the track at index and starts it offset ms in.
	 */
	private void play(int index, int offset) {
		if ((state == PlaybackState.Paused) && continuePlayback && playlist.isCurrentIndex(index)) {
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = item;
		continuePlayback = false;
		startOffset = offset;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				String path = item.uri;
				if ((playlist.folder != null) && (playlist.folder.length() > 0)) {
					path = playlist.folder + "/" + path;
				}
				AssetFileDescriptor afd = getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			else {
				// A local file is read by its path; a remote file or live stream is streamed from
				// its URL.
				player.setDataSource(item.uri);
			}
		}
		catch (IOException e) {
			broadcastError();
			return;
		}
		setState(PlaybackState.Preparing);
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED")
				.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		player.prepareAsync();
	}

	private void stop() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		stopSelf();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (startOffset > 0) {
			mp.seekTo(startOffset);
		}
		mp.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Moves on by the playlist's repeat and shuffle modes, and stops when the list has ended.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		int index = playlist.next(Playlist.AdvanceTrigger.TRACK_COMPLETED);
		if (index == -1) {
			stop();
		}
		else {
			play(index, 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		broadcastError();
		return true;
	}

	/**
	 * Stops, then tells clients which track could not be played.
	 */
	private void broadcastError() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
				getString(R.string.playback_error, getNowPlayingText())));
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.playbackState = newState;
		}
		broadcast(new Intent(BROADCAST + "STATE_CHANGED")
				.putExtra(EXTRA + "STATE", newState.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType));
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null) {
			playlist.playbackState = state;
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	public boolean isPrepared() {
		return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
	}

	/**
	 * True when the current track is a remote file or live stream, which the player reads over the
	 * network.
	 */
	public boolean isStreaming() {
		return (currentItem != null) && currentItem.isRemote();
	}

	public int getCurrentPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	public int getDuration() {
		return isPrepared() ? player.getDuration() : -1;
	}

	/**
	 * The title of the current track, empty when there is none.
	 */
	public String getNowPlayingText() {
		return ((currentItem != null) && (currentItem.title != null)) ? currentItem.title : "";
	}

	public void seekTo(int ms) {
		if (isPrepared()) {
			player.seekTo(ms);
			broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", ms));
		}
	}

	public void setContinuePlayback(boolean continuePlayback) {
		this.continuePlayback = continuePlayback;
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public Playlist.RepeatMode getRepeatMode() {
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
	}
}
