/*
 * Binds songs either as list rows (song_list) or as artwork tiles (gridqueue), chosen by
 * layoutRes, and supports drag reordering and swipe removal. In the list layout, a touch-down on
 * the artwork asks the listener to start a drag; onItemMove then swaps songs and keeps
 * selectedPosition on the same song, and onItemDismiss removes one. setSelectedPosition moves a
 * single highlight and redraws only the old and new rows. While a row is held, the holder's
 * onItemSelected and onItemClear set and reset its background.
 */
package com.gl.music.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.model.Song;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.ItemTouchContracts;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.widgets.CircleImageView;
import com.gl.musicplayer.mp3player.R;

import java.util.Collections;

public class SongAdapter extends BaseRecyclerAdapter<SongAdapter.SongViewHolder, Song>
        implements ItemTouchContracts.ItemTouchAdapter {

    /**
     * Read by onCreateViewHolder, each holder constructor and the drag callbacks, so set it before
     * holders are created.
     */
    private int layoutRes = R.layout.song_list;

    /**
     * Index of the highlighted row, or -1 for none; onItemMove keeps it pointing at the same song.
     */
    private int selectedPosition = -1;
    private final ItemTouchContracts.OnStartDragListener listener;


    public SongAdapter(@NonNull Context context,ItemTouchContracts.OnStartDragListener dragListener) {
        super(context);
        listener = dragListener;
        notifyDataSetChanged();
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(layoutRes, viewGroup, false);
        return new SongViewHolder(view);
    }

    /**
     * Dark and black themes colour the title with titleColor; the light theme does too, unless
     * playing view 3 is set, in which case artistColor replaces it. artistText is coloured in
     * onBindViewHolder instead. Example: an unselected row in the light theme with view 3 gets a
     * black title.
     */
    private void updateTextColors(SongViewHolder holder, int titleColor, int artistColor) {


        if (SettingsStore.peekInstance().isDarkTheme() ||SettingsStore.peekInstance().isBlackTheme()) {

            holder.titleText.setTextColor(titleColor);

        } else {

            holder.titleText.setTextColor(titleColor);

            if (SettingsStore.peekInstance().isPlayingView3()) {
                holder.titleText.setTextColor(artistColor);
            }

        }
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        final Song song = getItem(position);
        int accentColor = Config.accentColor(getContext(),PaletteColors.getThemeKey(getContext()));

        if (layoutRes == R.layout.song_list) {
        // setSelected lets state-based backgrounds react, and the title takes the accent colour;
        // other rows pass white and black, and updateTextColors picks between them by theme.
        if (position == selectedPosition) {
            holder.rootView.setSelected(true);
            updateTextColors(holder, accentColor, accentColor);
        } else {
            holder.rootView.setSelected(false);
            updateTextColors(holder, Color.WHITE, Color.BLACK);
        }



            holder.titleText.setText(song.getTitle());
            holder.artistText.setText(song.getArtist());

            ArtworkLoader.load(getContext(), 300, 600, song.getAlbum(), song.getAlbumId(), new PaletteCallback() {
                @Override
                public void onPaletteReady(Palette palette) {

                }
            }, holder.artwork);
            holder.menuButton.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(),R.drawable.ic_menu,null));
            // The artwork acts as the drag handle; returning false leaves the touch unconsumed.
            holder.artwork.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        listener.onStartDrag(holder);
                    }
                    return false;
                }
            });


            // Dark themes give the artist text the theme text colour and a white menu icon; light
            // themes use white for both, switching to dark grey and a grey tint when playing view
            // 3 is set. Tinting is limited to Lollipop and later, where Drawable.setTint exists.
            if (SettingsStore.peekInstance().isDarkTheme() ||SettingsStore.peekInstance().isBlackTheme()) {

                holder.artistText.setTextColor(ContextCompat.getColor(getContext(), R.color.darkthemeTextColor));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.menuButton.getDrawable().setTint(Color.WHITE);
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.menuButton.getDrawable().setTint(Color.WHITE);
                }
                holder.artistText.setTextColor(Color.WHITE);

                if (SettingsStore.peekInstance().isPlayingView3()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.menuButton.getDrawable().setTint(ContextCompat.getColor(getContext(), R.color.MaterialGrey));
                    }
                    holder.artistText.setTextColor(Color.DKGRAY);
                }
            }
        }

    // The grid queue only shows artwork; its palette result is ignored.
    if (layoutRes == R.layout.gridqueue) {

        ArtworkLoader.load(getContext(), 300, 600, song.getAlbum(), song.getAlbumId(), new PaletteCallback() {
            @Override
            public void onPaletteReady(Palette palette) {

            }
        }, holder.artworkImage);
    }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Sets the currently selected item position
     */
    public void setSelectedPosition(int selectedPosition) {
        // The old and new rows are each redrawn only if inside the list, so -1 or a stale index is
        // skipped. Moving from 2 to 5 refreshes rows 2 and 5; clearing with -1 refreshes only the
        // old row.
        int lastSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        // update the old selection
        if (lastSelectedPosition >= 0 && lastSelectedPosition < items.size()) {
            notifyItemChanged(lastSelectedPosition);
        }

        // update the new selection
        if (this.selectedPosition >= 0 && this.selectedPosition < items.size()) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the song and animates its row out; songs after it move down one index.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {


        boolean result = false;
        // Out-of-range indexes leave the list unchanged and return false.
        if (fromPosition >= 0 && fromPosition < items.size() && toPosition >= 0 && toPosition < items.size()) {
            // Collections.swap exchanges just the two entries without shifting the ones between
            // them.
            Collections.swap(items, fromPosition, toPosition);

            // correct the current selected position if that item was moved.
            if (selectedPosition == fromPosition) {
                // Example: moving 3 to 4 while 3 is selected makes 4 selected; if 4 was selected
                // instead, the next branch makes it 3.
                selectedPosition = toPosition;
            } else if (selectedPosition == toPosition) {
                selectedPosition = fromPosition;
            }

            // Example with A,B,C,D moving 1 to 3: the data becomes A,D,C,B; this notification
            // shows A,C,D,B, and the next one, moving 2 to 1, shows A,D,C,B.
            notifyItemMoved(fromPosition, toPosition);
            // The view shifts the rows between; moving back the item that stood at toPosition
            // shows the swap (a no-op for neighbours).
            notifyItemMoved(toPosition + (fromPosition < toPosition ? -1 : 1), fromPosition);

            result = true;
        }
        return result;
    }

    /**
     * Null when there is no list or the index is outside it; with four songs, getItem(4) and
     * getItem(-1) both give null.
     */
    public Song getItem(int i) {
        return items == null || items.size() < 0 || items.size() == 0 || i >= items.size() || i < 0 ?null: items.get(i);
    }


    /**
     * The onItemSelected and onItemClear callbacks from ItemTouchViewHolder set and clear the
     * background of a row while it is being dragged.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,ItemTouchContracts.ItemTouchViewHolder {

        View rootView;
        private TextView titleText;
        private TextView artistText;
        private CircleImageView artwork;
        private ImageButton menuButton;
        private ImageView artworkImage;

        public SongViewHolder(View itemView) {
            super(itemView);

            // Views for the other layout stay null; rootView is set in both branches.
            if (layoutRes == R.layout.song_list) {
                titleText = (TextView) itemView.findViewById(R.id.title);
                artistText = (TextView) itemView.findViewById(R.id.artist);
                artwork = (CircleImageView) itemView.findViewById(R.id.artwork);
                menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
                rootView = itemView;


                itemView.setOnClickListener(this);
                menuButton.setOnClickListener(this);
            }



            if (layoutRes == R.layout.gridqueue) {
                artworkImage = (ImageView) itemView.findViewById(R.id.queue_artwork);
                // The inner item_view and the row both forward clicks to onClick.
                itemView.findViewById(R.id.item_view).setOnClickListener(this);
                rootView = itemView;

                itemView.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or moved; the value is passed on unchanged.
            int position = getAdapterPosition();
            dispatchItemClick(position, v);
        }

        @Override
        public void onItemSelected() {



            if (layoutRes == R.layout.song_list) {
                // Only song_list rows get the drag background; onItemClear resets it to 0, which
                // is transparent.
                rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bgcolor));
            }
        }


        @Override
        public void onItemClear() {
            if (layoutRes == R.layout.song_list) {
                rootView.setBackgroundColor(0);
            }
        }
    }
}
