/*
 * Binds a mixed list of Album and Artist objects to grid cards and colours each card from its
 * artwork. onBindViewHolder fills in the text at once. ArtworkLoader then loads a 300 by 300 image
 * into the card and calls back with a palette, which PaletteColors turns into a background colour
 * and a text colour. Each tap goes through the base adapter's dispatchItemClick with the row
 * position and the view that was tapped.
 */
package com.gl.music.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.model.Album;
import com.gl.music.model.Artist;
import com.gl.musicplayer.mp3player.R;

/**
 * Grid cards (item_grid_view) for albums and artists: name, second line, and artwork whose
 * palette colours the card. A tap on the card reaches the listener.
 */
public class ItemAdapter extends BaseRecyclerAdapter<ItemAdapter.ItemViewHolder, Object> {

    public ItemAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Items are typed as Object. An Album is read as an album and any other item is cast to
        // Artist, so the list may hold only these two types.
        Object item = items.get(position);
        String name;
        // Stays 0 for artists, so for an artist the loader gets only the name.
        long albumId = 0;
        if (item instanceof Album) {
            Album album = (Album) item;
            name = album.getName();
            albumId = album.getId();
            holder.subtitleText.setText(album.getArtist());
        } else {
            Artist artist = (Artist) item;
            name = artist.getName();
            // The album count both picks the plural form and fills in the number.
            holder.subtitleText.setText(getContext().getResources().getQuantityString(R.plurals.album_count,
                    artist.getAlbumCount(), artist.getAlbumCount()));
        }
        holder.titleText.setText(name);
        ArtworkLoader.load(getContext(), 300, 300, name, albumId, new PaletteCallback() {
            @Override
            public void onPaletteReady(Palette palette) {
                // colors[0] colours the card background and colors[1] both lines of text. They are
                // applied only when the palette callback runs, after the artwork loads.
                int[] colors = PaletteColors.getColors(getContext(), palette);
                holder.background.setBackgroundColor(colors[0]);
                holder.titleText.setTextColor(colors[1]);
                holder.subtitleText.setTextColor(colors[1]);
            }
        }, holder.artwork);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView artwork;
        private final TextView titleText;
        private final TextView subtitleText;
        private final LinearLayout background;

        public ItemViewHolder(View itemView) {
            super(itemView);
            artwork = (ImageView) itemView.findViewById(R.id.album_artwork);
            titleText = (TextView) itemView.findViewById(R.id.album_name);
            subtitleText = (TextView) itemView.findViewById(R.id.artist_name);
            background = (LinearLayout) itemView.findViewById(R.id.backgroundColor);
            // Hiding the menu button leaves these cards without an overflow menu.
            itemView.findViewById(R.id.menu_button).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            // The card, its inner item_view and the artwork all report taps. dispatchItemClick
            // receives the tapped view, so the listener can tell them apart.
            itemView.findViewById(R.id.item_view).setOnClickListener(this);
            artwork.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            dispatchItemClick(getAdapterPosition(), v);
        }
    }
}
