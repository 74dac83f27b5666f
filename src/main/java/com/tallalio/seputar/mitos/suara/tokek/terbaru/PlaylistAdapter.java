/*
 * Binds each position of the held playlist to a row view. Title and description are read through
 * Playlist.getItem, and the current index gets the icon for the list's playback state. setPlaylist
 * swaps the list and redraws every row, while assigning the public field alone triggers no redraw.
 * Each holder reads its position at event time, so a recycled row reports its current position.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a playlist: title and description, and on the current row an icon for the list's
 * playback state. A tap and the row's context menu are passed on with the row's position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {
	public interface OnTrackClickListener {
		void onTrackClick(int trackIndex);
	}

	public interface OnTrackContextMenuListener {
		void onCreateTrackContextMenu(ContextMenu menu, int trackIndex);
	}

	public Playlist playlist;
	private final LayoutInflater inflater;
	private final OnTrackClickListener clickListener;
	private final OnTrackContextMenuListener contextMenuListener;

	public PlaylistAdapter(Context context, OnTrackClickListener clickListener,
			OnTrackContextMenuListener contextMenuListener, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null playlist counts as zero rows.
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TrackHolder(inflater.inflate(R.layout.playlist_row, parent, false));
	}

	@Override
	public void onBindViewHolder(TrackHolder holder, int position) {
		// For an index outside the list, getItem returns null, which blanks both texts rather than
		// throwing.
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item == null ? null : item.title);
		holder.description.setText(item == null ? null : item.description);
		if (playlist.isCurrentIndex(position)) {
			// Paused shows pause; playing, preparing and stopped show play, dimmed when stopped.
			AudioService.PlaybackState state = playlist.playbackState;
			holder.playStatus.setImageResource(state == AudioService.PlaybackState.Paused ?
					android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
			holder.playStatus.setAlpha(state == AudioService.PlaybackState.Stopped ? 0.4f : 1f);
			holder.playStatus.setVisibility(View.VISIBLE);
		}
		else {
			// Holders are recycled, so a row that is no longer current must hide the icon here, or
			// a stale one would stay. INVISIBLE still keeps the icon's space.
			holder.playStatus.setVisibility(View.INVISIBLE);
		}
	}

	class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnCreateContextMenuListener {
		final TextView title;
		final TextView description;
		final ImageView playStatus;

		TrackHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.row_title);
			description = (TextView) row.findViewById(R.id.row_description);
			playStatus = (ImageView) row.findViewById(R.id.row_play_status);
			// The listeners are set once per holder, and the holder itself answers both events.
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				// While the adapter's data is changing, getAdapterPosition can return NO_POSITION
				// (-1). The listener receives that value unchanged.
				clickListener.onTrackClick(getAdapterPosition());
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			if (contextMenuListener != null) {
				// This uses the same position lookup as a tap, so the menu listener may also
				// receive -1.
				contextMenuListener.onCreateTrackContextMenu(menu, getAdapterPosition());
			}
		}
	}
}
