/*
 * Shows each Playlist's name in a playlist_item row, reading the rows from BaseRecyclerAdapter's
 * items list. Each holder registers itself as the click listener for both the whole row and its
 * delete button. Both clicks go to dispatchItemClick with the row's current position and the
 * clicked view, so the listener tells them apart by the view's id.
 */
package com.gl.music.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.model.Playlist;
import com.gl.musicplayer.mp3player.R;

/**
 * Playlist rows; clicks on the row (item_view) and on its delete_playlist button reach the
 * listener with the row's position.
 */
public class PlaylistAdapter extends BaseRecyclerAdapter<PlaylistAdapter.PlaylistViewHolder, Playlist> {

    public PlaylistAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.titleText.setText(getPlaylist(position).getName());
    }

    /**
     * There is no bounds check: the position must lie inside items, or List.get throws.
     */
    public Playlist getPlaylist(int position) {
        return items.get(position);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleText;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.delete_playlist).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time rather than stored at bind time, so the
            // index stays right after rows above it are inserted or removed.
            dispatchItemClick(getAdapterPosition(), v);
        }
    }
}
