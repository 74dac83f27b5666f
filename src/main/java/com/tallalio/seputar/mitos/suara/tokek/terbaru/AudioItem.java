/*
 * Holds one playlist track: its uri, five text tags and a TrackType. Values are set through the
 * public fields of Builder, and the item is passed between components as a Parcelable. Equality
 * and the hash both use all seven fields. The parcel form writes the fields in a fixed order, and
 * CREATOR reads them back in that same order. The type decides how the track is treated: isRemote
 * groups remote files with live streams, while only remote files count as downloadable.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One track of a playlist. An ASSET uri is a file name relative to the playlist's asset folder;
 * REMOTE_FILE and LIVE_STREAM uris are http or https addresses.
 */
public class AudioItem implements Parcelable {
	public enum TrackType {
		ASSET, LOCAL_FILE, REMOTE_FILE, LIVE_STREAM;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}
	}

	/**
	 * Built from an empty Builder, so every field, type included, is null; empty() returns this
	 * same instance each time.
	 */
	private static final AudioItem EMPTY = new Builder().build();

	public String uri, title, description, album, artist, year;
	public TrackType type;

	private AudioItem(Builder builder) {
		uri = builder.uri;
		title = builder.title;
		description = builder.description;
		album = builder.album;
		artist = builder.artist;
		year = builder.year;
		type = builder.type;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	public boolean isRemote() {
		return type == TrackType.REMOTE_FILE || type == TrackType.LIVE_STREAM;
	}

	public boolean isDownloadable() {
		return type == TrackType.REMOTE_FILE;
	}

	public static boolean isSame(AudioItem a, AudioItem b) {
		return ObjectUtil.equal(a, b);
	}

	/**
	 * The form two uris are compared in: trimmed and percent-decoded, so "a%20b.mp3" and
	 * " a b.mp3" match. A null uri gives "".
	 */
	public static String normalizeUri(String uri) {
		return (uri == null) ? "" : Uri.decode(uri.trim());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) o;
		return ObjectUtil.equal(uri, other.uri) && ObjectUtil.equal(title, other.title)
				&& ObjectUtil.equal(description, other.description) && ObjectUtil.equal(album, other.album)
				&& ObjectUtil.equal(artist, other.artist) && ObjectUtil.equal(year, other.year)
				&& type == other.type;
	}

	@Override
	public int hashCode() {
		// Hashes the same seven fields that equals compares, so equal items share a hash.
		return Objects.hash(uri, title, description, album, artist, year, type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(year);
		// A null type is written as a null string, so CREATOR can restore null instead of calling
		// valueOf.
		dest.writeString(type == null ? null : type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			Builder builder = new Builder();
			builder.uri = in.readString();
			builder.title = in.readString();
			builder.description = in.readString();
			builder.album = in.readString();
			builder.artist = in.readString();
			builder.year = in.readString();
			String typeName = in.readString();
			// valueOf throws IllegalArgumentException for a name no constant has, so the writing
			// and reading sides must share this enum.
			builder.type = (typeName == null) ? null : TrackType.valueOf(typeName);
			return builder.build();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	public static class Builder {
		public String uri, title, description, album, artist, year;
		public TrackType type;

		public AudioItem build() {
			return new AudioItem(this);
		}
	}
}
