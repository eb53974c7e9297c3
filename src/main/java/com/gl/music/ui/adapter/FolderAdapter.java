/*
 * Binds SongFolder entries to folder rows and reports each tap through the base adapter's
 * dispatchItemClick with the row position. How a row looks depends on the entry. The first entry
 * without a song list shows as "..". Directories get a folder icon and a plural track count, and
 * anything else gets a play icon and no count.
 */
package com.gl.music.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.model.SongFolder;
import com.gl.musicplayer.mp3player.R;

/**
 * Folder list rows: the parent entry (shown as ".."), directories with their track count, and
 * audio files.
 */
public class FolderAdapter extends BaseRecyclerAdapter<FolderAdapter.FolderViewHolder, SongFolder> {

    public FolderAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        SongFolder entry = items.get(position);
        // Example: an entry at position 0 with getSongs() null is the parent row. The same entry
        // at another position, or an entry at 0 with songs set, shows its own name.
        boolean parentEntry = position == 0 && entry.getSongs() == null;
        holder.titleText.setText(parentEntry ? ".." : entry.getFolder().getName());
        // The quantity string picks its plural form from the count, for example one form for 1 and
        // another for 12, and the count is also the format argument. The text goes in the view
        // with id artist.
        holder.countText.setText(entry.getFolder().isDirectory() && !parentEntry
                ? getContext().getResources().getQuantityString(R.plurals.song_count, entry.getTrackCount(), entry.getTrackCount()) : "");
        // The parent row also gets the folder icon when its file is a directory.
        holder.icon.setImageResource(entry.getFolder().isDirectory() ? R.drawable.ic_folder : R.drawable.aw_ic_play);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleText;
        private final TextView countText;
        private final ImageView icon;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            countText = (TextView) itemView.findViewById(R.id.artist);
            icon = (ImageView) itemView.findViewById(R.id.artwork);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, not the place it had
            // when bound.
            dispatchItemClick(getAdapterPosition(), v);
        }
    }
}
