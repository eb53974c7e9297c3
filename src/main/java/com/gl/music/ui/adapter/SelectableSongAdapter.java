/*
 * Binds songs into one of three row families picked by layoutRes (song_list, detail_list, and
 * item_grid_view or recent_list), and tracks a multi-selection over them. The holder constructor
 * looks up and wires only the views of the current layout, and onBindViewHolder repeats the same
 * layout checks so it touches only those views. A long click on a song_list row turns on selection
 * mode; after that, row clicks toggle entries in selectedItems and report the running count
 * through dispatchCount instead of dispatchItemClick. clearSelection ends the mode, and
 * getSectionName supplies fast-scroll labels.
 */
package com.gl.music.ui.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.model.Song;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.widgets.CircleImageView;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectableSongAdapter
        extends BaseRecyclerAdapter<SelectableSongAdapter.SelectableViewHolder, Song>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Turned on only by a long click on a song_list row and off only by clearSelection; while on,
     * row clicks toggle selection instead of reaching dispatchItemClick.
     */
    private boolean selectionMode;
    /**
     * Running total raised or lowered with each toggle and passed to dispatchCount; clearSelection
     * resets it to zero.
     */
    private int selectedCount;
    private int layoutRes = R.layout.song_list;
    /**
     * Milliseconds given to each row animator in the grid and recent layouts.
     */
    private int animDuration=300;

    private Interpolator interpolator=new LinearInterpolator();
    /**
     * Grid and recent rows animate only when their adapter position is greater than this; starting
     * at -1 lets row 0 qualify.
     */
    private int lastAnimatedPosition=-1;

    /**
     * Keyed by adapter position; deselected keys are deleted, so the keys present are the selected
     * rows and getSelectedPositions can read them directly.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public SelectableSongAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Read by onCreateViewHolder and by each holder's constructor to choose which views to look
     * up, so it has to be set before holders are created; holders built for one layout have null
     * fields for the others.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(layoutRes, viewGroup, false);
        return new SelectableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectableViewHolder holder, final int position) {
        final Song song = getItem(position);


        if (layoutRes == R.layout.song_list) {
            holder.titleText.setText(song.getTitle());
            holder.artistText.setText(song.getArtist());


            // The palette callback does nothing here; this layout only needs the artwork placed in
            // the circular view.
            ArtworkLoader.load(getContext(), 300, 600, song.getAlbum(), song.getAlbumId(), new PaletteCallback() {
                @Override
                public void onPaletteReady(Palette palette) {

                }
            }, holder.artwork);
            // The menu icon is rebuilt from the vector on each bind and tinted only on Lollipop
            // and later, since Drawable.setTint exists from API 21.
            holder.menuButton.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(),R.drawable.ic_menu,null));
            Drawable drawable= holder.menuButton.getDrawable();
            int accentColor= Config.accentColor(getContext(), PaletteColors.getThemeKey(getContext()));

            if (SettingsStore.peekInstance().isDarkTheme() || SettingsStore.peekInstance().isBlackTheme()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable.setTint(Color.WHITE);
                }
                holder.titleText.setTextColor(Color.WHITE);
                holder.artistText.setTextColor(ContextCompat.getColor(getContext(),R.color.darkthemeTextColor));
                // Selected rows get translucent white in dark themes and the accent colour at 70%
                // alpha in light themes; unselected rows get 0, which is transparent and clears
                // any highlight a recycled holder carried.
                holder.itemView.setBackgroundColor(selectedItems.get(position)
                        ? ContextCompat.getColor(getContext(), R.color.translucent_white_8p)
                        :0);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable.setTint(ContextCompat.getColor(getContext(), R.color.MaterialGrey));
                }
                holder.titleText.setTextColor(Color.BLACK);
                holder.artistText.setTextColor(Color.DKGRAY);
                holder.itemView.setBackgroundColor(selectedItems.get(position)
                        ? PaletteColors.withAlpha(accentColor, 0.7f)
                        : 0);
            }
        }


         if (layoutRes == R.layout.detail_list) {
             holder.titleText.setText(song.getTitle());
             holder.artistText.setText(song.getArtist());
             // One-based numbering: position 0 shows "1.", position 9 shows "10.".
             holder.numberText.setText((position + 1) + ".");
             holder.menuButton.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(),R.drawable.ic_menu,null));
              Drawable drawable= holder.menuButton.getDrawable();
             if (SettingsStore.peekInstance().isDarkTheme() || SettingsStore.peekInstance().isBlackTheme()) {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     drawable.setTint(Color.WHITE);
                 }
                 holder.titleText.setTextColor(Color.WHITE);
                 holder.numberText.setTextColor(Color.WHITE);
                 holder.artistText.setTextColor(ContextCompat.getColor(getContext(),R.color.darkthemeTextColor));
             } else {

                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     drawable.setTint(ContextCompat.getColor(getContext(),R.color.MaterialGrey));
                 }
                 holder.titleText.setTextColor(Color.BLACK);
                 holder.numberText.setTextColor(Color.BLACK);
                 holder.artistText.setTextColor(Color.DKGRAY);
             }
        }


        if (layoutRes == R.layout.item_grid_view || layoutRes == R.layout.recent_list) {

            // The animation check uses the holder's current adapter position rather than the bind
            // argument.
            int adapterPosition = holder.getAdapterPosition();
            if (lastAnimatedPosition < adapterPosition) {
                // Each animator from PaletteColors.getItemAnimators gets the shared duration and
                // linear interpolator before it starts.
                for (Animator item : PaletteColors.getItemAnimators(holder.itemLayout)) {
                    item.setDuration(animDuration);
                    item.setInterpolator(interpolator);
                    item.start();
                }

            }


            holder.titleText.setText(song.getTitle());
            holder.artistText.setText(song.getArtist());



            // When the palette arrives, its first colour becomes the card background and both
            // texts take a colour chosen to be readable on it.
            ArtworkLoader.load(getContext(), 300, 600, song.getAlbum(), song.getAlbumId(), new PaletteCallback() {
                @Override
                public void onPaletteReady(Palette palette) {
                    int[] paletteColors = PaletteColors.getColors(getContext(), palette);
                    holder.itemLayout.setBackgroundColor(paletteColors[0]);
                    holder.titleText.setTextColor(PaletteColors.getReadableTextColor(paletteColors[0]));
                    holder.artistText.setTextColor(PaletteColors.getReadableTextColor(paletteColors[0]));
                    PaletteColors.applyBackground(getContext(),holder.itemView,paletteColors[0]);
                }
            }, holder.albumArt);

          holder.menuButton.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(),R.drawable.ic_menu,null));
            holder.menuButton.setVisibility(View.VISIBLE);
            Drawable drawable = holder.menuButton.getDrawable();

           // Only dark and black themes tint the grid menu icon; in the light theme it keeps the
           // colour the vector defines.
           if (SettingsStore.peekInstance().isDarkTheme()||SettingsStore.peekInstance().isBlackTheme()) {

               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                   drawable.setTint(Color.WHITE);

               }
           }

        }



    }

    public int getLayoutRes() {
        return layoutRes;

    }

    @Override
    public List<Song> getItems() {
        return super.getItems();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Song song = getItem(position);
        // The fast-scroll bubble shows the title's first character; "Hello" gives "H", "" gives "".
        return song.getTitle().substring(0, Math.min(1, song.getTitle().length()));
    }

    /**
     * Copies the given songs into a new list, so later changes to the caller's list do not reach
     * the adapter; selection state is not touched here.
     */
    public void replaceItems(List<Song> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public Song getItem(int i) {
        // Null when there is no list or the index is outside it; with five songs, getItem(5)
        // returns null.
        return items == null || items.size() < 0 || items.size() == 0 || i >= items.size() || i < 0 ?null: items.get(i);
    }



    /**
     * Refreshes every row because any of them may be showing a selection background.
     */
    public void clearSelection() {
        selectionMode = false;
        selectedCount = 0;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions() {
        // SparseBooleanArray keeps keys in ascending order, so selecting row 4 and then row 1
        // returns [1, 4].
        List<Integer> list = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            list.add(selectedItems.keyAt(i));
        }
        return list;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Only the fields for the current layoutRes are looked up; the rest stay null, which is why
     * onBindViewHolder guards each use with the same layout checks.
     */
    public class SelectableViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleText;
        private TextView artistText;
        private CircleImageView artwork;
        private ImageButton menuButton;
        private ImageView albumArt;
        private TextView numberText;
        private LinearLayout itemLayout;


        public SelectableViewHolder(View itemView) {
            super(itemView);

            // Only this layout registers a long-click listener, so selection mode can only be
            // entered from song_list rows.
            if (layoutRes == R.layout.song_list) {

                titleText = (TextView) itemView.findViewById(R.id.title);
                artistText = (TextView) itemView.findViewById(R.id.artist);
                artwork = (CircleImageView) itemView.findViewById(R.id.artwork);
                menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
                itemLayout= (LinearLayout) itemView.findViewById(R.id.item_view);

                itemView.setOnClickListener(this);

                menuButton.setOnClickListener(this);

                itemView.setLongClickable(true);

                itemView.setOnLongClickListener(this);
            }


            if (layoutRes == R.layout.detail_list) {

                titleText = (TextView) itemView.findViewById(R.id.title);
                artistText = (TextView) itemView.findViewById(R.id.artist);
                numberText=(TextView)itemView.findViewById(R.id.number);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
                menuButton=(ImageButton) itemView.findViewById(R.id.menu_button);
                menuButton.setOnClickListener(this);

                itemView.setOnClickListener(this);
            }

            // Clicks on the inner item_view, the album art and the row itself all go to onClick.
            if (layoutRes == R.layout.item_grid_view || layoutRes == R.layout.recent_list) {

                albumArt = (ImageView) itemView.findViewById(R.id.album_artwork);
                titleText = (TextView) itemView.findViewById(R.id.album_name);
                artistText = (TextView) itemView.findViewById(R.id.artist_name);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.backgroundColor);
                menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
                menuButton.setOnClickListener(this);
                itemView.findViewById(R.id.item_view).setOnClickListener(this);
                albumArt.setOnClickListener(this);
                itemView.setOnClickListener(this);

            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // In selection mode a click toggles the item and reports the new selection count
            if (selectionMode) {
                // The row is redrawn after toggling so its background follows the new state.
                // Example: with two rows selected, clicking a selected row stores false, drops the
                // count to 1, reports 1 and then deletes the key.
                boolean selected = selectedItems.get(getAdapterPosition());
                selectedItems.put(getAdapterPosition(), !selected);
                notifyItemChanged(getAdapterPosition());
                if (selected) {
                    selectedCount--;
                    dispatchCount(selectedCount, v);
                    selectedItems.delete(position);
                } else {
                    selectedCount++;
                    dispatchCount(selectedCount, v);

                }
            } else {
                dispatchItemClick(position, v);
            }


        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so Android does not also fire onClick for
            // it; once selection mode is on, false is returned and the click that follows on
            // release toggles the row.
            if (!selectionMode) {
                selectionMode = true;
                selectedItems.put(getAdapterPosition(), true);
                notifyItemChanged(getAdapterPosition());
                selectedCount++;
                // The first selection is reported with a null view, unlike clicks, which pass the
                // clicked view.
                dispatchCount(selectedCount, null);
                return true;
            }
            return false;
        }


    }
}
