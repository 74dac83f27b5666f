package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of tracks with a current index and the shuffle and repeat modes that next and previous
 * follow. folder is the asset folder of its ASSET tracks; it is the playlist id.
 */
public class Playlist {
	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }
	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
	public enum UpdateSource { AUTOMATIC, MANUAL }
	public enum AdvanceTrigger { MANUAL, TRACK_COMPLETED }

	public String playlistId, playlistName, storagePath, mimeType;
	public int iconType, sortOrder;
	public String ownerClass;
	public UpdateSource updateSource;
	public String folder;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public long timestamp, expandedTime;
	public ArrayList<AudioItem> items;
	public ArrayList<Integer> shuffleOrder;
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
	private int currentIndex = -1;

	Playlist() {
	}

	/**
	 * Rebuilds the list that PlaylistFile.load read.
	 */
	public Playlist(PlaylistFile file, Context context) {
		JSONObject json = file.json;
		playlistId = text(json, "playlistId");
		playlistName = text(json, "playlistName");
		storagePath = text(json, "storagePath");
		mimeType = text(json, "mimeType");
		iconType = json.optInt("iconType");
		sortOrder = json.optInt("sortOrder");
		ownerClass = text(json, "ownerClass");
		updateSource = named(UpdateSource.class, json, "updateSource");
		folder = text(json, "folder");
		shuffleMode = named(ShuffleMode.class, json, "shuffleMode");
		repeatMode = named(RepeatMode.class, json, "repeatMode");
		timestamp = json.optLong("timestamp");
		expandedTime = json.optLong("expandedTime");
		currentIndex = json.optInt("currentIndex", -1);
		JSONArray list = json.optJSONArray("items");
		if (list != null) {
			items = new ArrayList<>(list.length());
			for (int index = 0; index < list.length(); index++) {
				JSONObject entry = list.optJSONObject(index);
				AudioItem.Builder builder = new AudioItem.Builder();
				builder.uri = text(entry, "uri");
				builder.title = text(entry, "title");
				builder.description = text(entry, "description");
				builder.album = text(entry, "album");
				builder.artist = text(entry, "artist");
				builder.year = text(entry, "year");
				builder.type = named(AudioItem.TrackType.class, entry, "type");
				items.add(builder.build());
			}
		}
		JSONArray order = json.optJSONArray("shuffleOrder");
		if (order != null) {
			shuffleOrder = new ArrayList<>(order.length());
			for (int index = 0; index < order.length(); index++) {
				shuffleOrder.add(order.optInt(index));
			}
		}
	}

	/**
	 * Callers run it before they read a list's fields. Calling it initializes this class and
	 * its nested enums; the fields themselves are always set, so nothing else is to be loaded.
	 */
	public static void ensureLoaded() {
	}

	public static boolean isExpandable(Context context) {
		return context.getResources().getBoolean(R.bool.Audio293081_playlist_expandable);
	}

	public int size() {
		return (items == null) ? 0 : items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return (item == null) ? null : item.uri;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * An index outside the list clears the current index (-1).
	 */
	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return isValidIndex(index) && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves to the next track and returns its index. A completed track under ONE_TRACK plays
	 * again; otherwise the step follows the play order (shuffleOrder when shuffling), wraps with
	 * ONE_TRACK or ALL_TRACKS, and returns -1 at the end with repeat OFF, leaving the index.
	 */
	public int next(AdvanceTrigger trigger) {
		if (trigger == AdvanceTrigger.TRACK_COMPLETED && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex)) {
			return currentIndex;
		}
		return step(1);
	}

	/**
	 * The step of next(MANUAL), backwards.
	 */
	public int previous() {
		return step(-1);
	}

	private int step(int direction) {
		int count = size();
		if (count == 0) {
			return -1;
		}
		boolean shuffled = (shuffleMode == ShuffleMode.SHUFFLE);
		if (shuffled && (shuffleOrder == null || shuffleOrder.size() != count)) {
			shuffle();
		}
		// Position in the play order; with no current track, next starts at the first and
		// previous at the last.
		int position = !isValidIndex(currentIndex) ? (direction > 0 ? -1 : count)
				: (shuffled ? shuffleOrder.indexOf(currentIndex) : currentIndex);
		position += direction;
		if (position < 0 || position >= count) {
			if (repeatMode == RepeatMode.OFF) {
				return -1;
			}
			position = (position + count) % count;
		}
		currentIndex = shuffled ? shuffleOrder.get(position) : position;
		return currentIndex;
	}

	/**
	 * A new random play order over the item indexes.
	 */
	public void shuffle() {
		shuffleOrder = new ArrayList<>(size());
		for (int index = 0; index < size(); index++) {
			shuffleOrder.add(index);
		}
		Collections.shuffle(shuffleOrder);
	}

	/**
	 * The same logical list: same id and owner, whatever its items and state.
	 */
	public boolean isSameAs(Playlist other) {
		return (other != null) && ObjectUtil.equal(playlistId, other.playlistId)
				&& ObjectUtil.equal(ownerClass, other.ownerClass);
	}

	private static String text(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	private static <E extends Enum<E>> E named(Class<E> type, JSONObject json, String key) {
		String name = text(json, key);
		return (name == null) ? null : Enum.valueOf(type, name);
	}

	private static String name(Enum<?> value) {
		return (value == null) ? null : value.name();
	}

	/**
	 * Collects the fields of a playlist, then build() makes it. withEntries fills the items from
	 * four parallel arrays.
	 */
	public static class PlaylistBuilder {
		public enum LoadState { LOADING, LOADED, CANCELLED }
		public enum BuildState { BUILDING, DONE, CANCELLED }

		public String playlistId, playlistName, storagePath, mimeType, ownerClass;
		public int iconType, sortOrder;
		public UpdateSource updateSource;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public ArrayList<AudioItem> items;
		public long timestamp;
		public volatile LoadState loadState;
		public volatile BuildState state;

		/**
		 * The owner defaults to the class of the context that builds the list.
		 */
		public PlaylistBuilder(Context context) {
			ownerClass = context.getClass().getName();
		}

		public PlaylistBuilder(String playlistId, String playlistName) {
			this.playlistId = playlistId;
			this.playlistName = playlistName;
		}

		/**
		 * One item per index, typed by TrackType.valueOf (which throws on an unknown name). The
		 * arrays must be non-null and of equal length, else items stays null; the list is still
		 * stamped and LOADED. A cancel stops the loop before the stamp.
		 */
		public PlaylistBuilder withEntries(String[] files, String[] titles, String[] descriptions,
				String[] types) {
			state = BuildState.BUILDING;
			items = null;
			loadState = LoadState.LOADING;
			if ((files != null) && (titles != null) && (descriptions != null) && (types != null)
					&& (files.length == titles.length) && (files.length == descriptions.length)
					&& (files.length == types.length)) {
				items = new ArrayList<>(files.length);
				for (int index = 0; index < files.length; index++) {
					if (loadState == LoadState.CANCELLED) {
						return this;
					}
					AudioItem.Builder itemBuilder = new AudioItem.Builder();
					itemBuilder.uri = files[index];
					itemBuilder.title = titles[index];
					itemBuilder.description = descriptions[index];
					itemBuilder.type = AudioItem.TrackType.valueOf(types[index]);
					items.add(itemBuilder.build());
				}
			}
			timestamp = System.currentTimeMillis();
			loadState = LoadState.LOADED;
			return this;
		}

		/**
		 * The list takes the builder's fields, with folder = playlistId and expandedTime now.
		 */
		public Playlist build() {
			Playlist playlist = new Playlist();
			playlist.playlistId = playlistId;
			playlist.playlistName = playlistName;
			playlist.storagePath = storagePath;
			playlist.mimeType = mimeType;
			playlist.iconType = iconType;
			playlist.sortOrder = sortOrder;
			playlist.ownerClass = ownerClass;
			playlist.updateSource = updateSource;
			playlist.folder = playlistId;
			playlist.shuffleMode = shuffleMode;
			playlist.repeatMode = repeatMode;
			playlist.items = items;
			playlist.timestamp = timestamp;
			playlist.expandedTime = System.currentTimeMillis();
			if (state != BuildState.CANCELLED) {
				state = BuildState.DONE;
			}
			return playlist;
		}

		public void cancel() {
			state = BuildState.CANCELLED;
			loadState = LoadState.CANCELLED;
		}

		public boolean isCancelled() {
			return state == BuildState.CANCELLED;
		}
	}

	/**
	 * A playlist saved as JSON in the app's private files.
	 */
	public static class PlaylistFile {
		public enum FileState { READING, READ, WRITING, WRITTEN, FAILED, CANCELLED }

		public volatile FileState state;
		/** Time of the file last loaded, in milliseconds. */
		public long lastModified;
		private Playlist playlist;
		JSONObject json;

		public PlaylistFile() {
		}

		public PlaylistFile(Playlist playlist) {
			this.playlist = playlist;
		}

		public boolean isBusy() {
			return state == FileState.READING || state == FileState.WRITING;
		}

		/**
		 * Reads the file written by writeTo. A missing file throws FileNotFoundException; any
		 * failure leaves the state FAILED. A cancel during the read is kept as the state.
		 */
		public void load(Context context, String name) throws IOException {
			state = FileState.READING;
			try (InputStream in = context.openFileInput(name)) {
				lastModified = context.getFileStreamPath(name).lastModified();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int count; (count = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, count);
				}
				json = new JSONObject(bytes.toString("UTF-8"));
				if (state == FileState.READING) {
					state = FileState.READ;
				}
			} catch (IOException | JSONException e) {
				state = FileState.FAILED;
				throw (e instanceof IOException) ? (IOException) e : new IOException(e);
			}
		}

		public void writeTo(DataOutputStream out) throws IOException {
			Playlist list = playlist;
			try {
				JSONObject json = new JSONObject();
				json.put("playlistId", list.playlistId);
				json.put("playlistName", list.playlistName);
				json.put("storagePath", list.storagePath);
				json.put("mimeType", list.mimeType);
				json.put("iconType", list.iconType);
				json.put("sortOrder", list.sortOrder);
				json.put("ownerClass", list.ownerClass);
				json.put("updateSource", name(list.updateSource));
				json.put("folder", list.folder);
				json.put("shuffleMode", name(list.shuffleMode));
				json.put("repeatMode", name(list.repeatMode));
				json.put("timestamp", list.timestamp);
				json.put("expandedTime", list.expandedTime);
				json.put("currentIndex", list.currentIndex);
				if (list.items != null) {
					JSONArray entries = new JSONArray();
					for (AudioItem item : list.items) {
						entries.put(new JSONObject().put("uri", item.uri).put("title", item.title)
								.put("description", item.description).put("album", item.album)
								.put("artist", item.artist).put("year", item.year)
								.put("type", name(item.type)));
					}
					json.put("items", entries);
				}
				if (list.shuffleOrder != null) {
					json.put("shuffleOrder", new JSONArray(list.shuffleOrder));
				}
				out.write(json.toString().getBytes("UTF-8"));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}
}
