/*
 * Lists the device's music tracks and lets the user play, filter, sort, multi-select and switch
 * between list and grid layouts. Rows come from loader 1 of the base fragment. Its query uses
 * getSelection, which keeps only rows flagged as music, and getSortOrder, which is read from
 * SettingsStore on each load. Sort and grid menu items write SettingsStore first and then restart
 * the loader, so the new settings take effect on the next load. Click handling depends on the
 * adapter's layout resource, which setupLayoutManager picks from the grid-view setting.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.database.FavoritesDatabase;
import com.gl.music.data.artwork.ArtworkCache;
import com.gl.music.callbacks.ActionModeListener;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.callbacks.SelectionProvider;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.model.Song;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.ItemAdapter;
import com.gl.music.ui.adapter.SelectableSongAdapter;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * The inherited adapter and songs fields hold the displayed items and the full loaded list. The
 * search listener filters songs into the adapter.
 */
public class SongListFragment extends com.gl.music.adapter.SongListFragment implements SearchView.OnQueryTextListener{
    /**
     * Holds the action mode started by a long press. It is null when no selection mode is active,
     * and the finish callback resets it to null.
     */
    private ActionMode actionMode;
    /**
     * A single PaletteColors instance serves both the per-song menu and search filtering, so it
     * must exist (set in initData) before any click or query arrives.
     */
    private PaletteColors songMenuHelper;
    private FastScrollRecyclerView recyclerView;
    private SearchView searchView;
    private BaseRecyclerAdapter.OnItemLongClickListener selectionListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int size) {

            // Each long press starts a support action mode built with the action-mode factory. Its
            // callbacks clear the selection on finish, reload loader 1 when songs change, and
            // expose the adapter as the selection source.
            actionMode = ((AppCompatActivity) SongListFragment.this.getActivity())
                    .startSupportActionMode(PaletteColors.createActionModeCallback((MainActivity) getActivity(), SongListFragment.this.getContext(),
                            new ActionModeListener() {
                                @Override
                                public void onActionModeFinished() {
                                    // The null check keeps a repeated finish from touching an
                                    // action mode that is already gone. Clearing the adapter
                                    // selection afterwards drops the selection mode.
                                    if (actionMode != null) {
                                        actionMode.setTitle("");
                                        actionMode.finish();
                                        actionMode = null;
                                    }
                                    adapter.clearSelection();
                                }

                                @Override
                                public Fragment getFragment() {
                                    return SongListFragment.this;
                                }

                                @Override
                                public void reloadSongs() {
                                    // Restarting, rather than initialising, loader 1 makes the
                                    // query run again, so edits such as deletions show up in the
                                    // list.
                                    getLoaderManager().restartLoader(1, null, SongListFragment.this);
                                }
                            }, true, new SelectionProvider() {
                                @Override
                                public SelectableSongAdapter getAdapter() {
                                    return adapter;
                                }

                                @Override
                                public ItemAdapter getItemAdapter() {
                                    return null;
                                }
                            }));
            // Tints the new action mode with the theme's primary color for the current theme key.
            PaletteColors.tintActionMode(actionMode, Config.primaryColor(getContext(), PaletteColors.getThemeKey(getContext())));

            // The title shows the count passed in, e.g. 3 gives "3" followed by the _selected
            // string. A count of zero finishes the mode, which runs the clear-selection callback.
            if (size > 0) {
                if (actionMode != null) {
                    actionMode.setTitle(String.valueOf(size) + getString(R.string._selected));
                }
            } else {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }
    };

    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {

            // While selecting, a tap only updates the action mode: a value above zero retitles it,
            // and zero or less ends it.
            if (adapter.isSelectionMode()) {
                if (position > 0) {
                    if (actionMode != null) {
                        actionMode.setTitle(String.valueOf(position) + getString(R.string._selected));
                    }
                } else {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            } else {
                 // Which view ids are clickable depends on the layout resource. The list uses
                 // item_view, and the grid uses album_info, item_view or album_artwork.
                 if(adapter.getLayoutRes() == R.layout.song_list){
                     switch (v.getId()) {
                         case R.id.item_view:
                             ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                             SettingsStore.peekInstance().setPlayerPos(0);
                             break;
                         case R.id.menu_button:
                             final Song song = adapter.getItem(position);

                             // Opens the song's popup menu anchored on the tapped button. The
                             // callback lets menu actions reload loader 1 and reach this fragment.
                             songMenuHelper.showSongMenu(false, new MenuCallback() {
                                 @Override
                                 public void reloadSongs() {
                                     getLoaderManager().restartLoader(1, null, SongListFragment.this);
                                 }

                                 @Override
                                 public Fragment getFragment() {
                                     return SongListFragment.this;
                                 }
                             }, (MainActivity) SongListFragment.this.getActivity(), v,
                                     SongListFragment.this.getContext(), song);
                             break;
                          default:
                             break;
                     }
                 }else if(adapter.getLayoutRes() == R.layout.item_grid_view){
                        switch (v.getId()){
                            // In the grid, the info area, the whole cell and the artwork all start
                            // playback the same way.
                            case R.id.album_info:
                            case R.id.item_view:
                            case R.id.album_artwork:
                                ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                                SettingsStore.peekInstance().setPlayerPos(0);
                                break;
                            case R.id.menu_button:
                                final Song song = adapter.getItem(position);

                                songMenuHelper.showSongMenu(false, new MenuCallback() {
                                    @Override
                                    public void reloadSongs() {
                                        getLoaderManager().restartLoader(1, null, SongListFragment.this);
                                    }

                                    @Override
                                    public Fragment getFragment() {
                                        return SongListFragment.this;
                                    }
                                }, (MainActivity) SongListFragment.this.getActivity(), v,
                                        SongListFragment.this.getContext(), song);
                                break;
                            default:
                                break;
                        }
                 }

            }
        }
    };

    @Override
    protected int getLayoutId() {
        // Shares the common recycler layout, whose recycler has the id commonrv.
        return R.layout.common_rv;
    }

    @Override
    protected void initViews(View v) {
        // Casts to the fast-scroll recycler so that initData can set its popup color.
        recyclerView = (FastScrollRecyclerView)v.findViewById(R.id.commonrv);
    }

    @Override
    protected void initData() {
        String ateKey = PaletteColors.getThemeKey(getContext());
        // The accent color of the current theme colors the fast-scroll popup bubble.
        int color = Config.accentColor(getContext(), ateKey);
        setHasOptionsMenu(true);
        recyclerView.setPopupBgColor(color);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        songMenuHelper = new PaletteColors(getContext());
        // refreshList runs last, after the helper exists, because the listeners it attaches use
        // songMenuHelper when clicked.
        refreshList();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_sort_by, menu);
        MenuItem search = menu.findItem(R.id.song_search);
        // The search field lives in the menu, so the query listener can only be attached here,
        // after inflation.
        searchView = (SearchView) MenuItemCompat.getActionView(search);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_song));
        // The column-count item is shown only in grid mode, and the default-folder item is always
        // hidden in this list.
        if(SettingsStore.peekInstance().isGridlistSongView()){
            menu.findItem(R.id.grid_view).setVisible(true);
        } else {
            menu.findItem(R.id.grid_view).setVisible(false);
        }
        menu.findItem(R.id.default_folder).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       SettingsStore store =  SettingsStore.peekInstance();
        // Without an activity, no setting is changed and the item is not handled.
        if (getActivity() == null)
            return false;

        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                // Sort values are MediaStore column expressions that getSortOrder feeds straight
                // into the query. Restarting the loader makes the change visible at once.
                store.setSongSortOrder("title_key");
                reloadOnResume();
                break;
            case R.id.menu_sort_by_za:
                store.setSongSortOrder("title_key DESC");
                reloadOnResume();
                break;
            case R.id.menu_sort_by_artist:
                store.setSongSortOrder("artist");
                reloadOnResume();
                break;
            case R.id.menu_sort_by_album:
                store.setSongSortOrder("album");
                reloadOnResume();
                break;
            case R.id.menu_refresh:
                reloadOnResume();
                break;
            case R.id.menu_sort_by_year:
                store.setSongSortOrder("year DESC");
                reloadOnResume();
                break;
            case R.id.menu_sort_by_duration:
                store.setSongSortOrder("duration DESC");
                reloadOnResume();
                break;
            case R.id.menu_sort_by_date:
                store.setSongSortOrder("date_added DESC");
                reloadOnResume();
                break;
            case R.id.shuffle_all:
                // Shuffle runs only when the list has items, so an empty list starts nothing.
                if (adapter.getItems().size() > 0) {
                    ((MainActivity) getActivity()).playSongs(adapter.getItems(), true);
                }
                break;
            case R.id.bytwo:
                // Saves the column count first, because setGridColumns reads it back from
                // SettingsStore to pick the grid manager.
                SettingsStore.peekInstance().setSongGrid(2);
                setGridColumns();
                reloadOnResume();
                break;
            case R.id.bythree:
                SettingsStore.peekInstance().setSongGrid(3);
                setGridColumns();
                reloadOnResume();
                break;
            case R.id.byfour:
                SettingsStore.peekInstance().setSongGrid(4);
                setGridColumns();
                reloadOnResume();
                break;


        }
        // Every item, handled or not, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            SettingsStore.peekInstance().applyTheme(getActivity());
            // Applies the theme and then prefetches artwork for saved downloads. Both run only
            // while attached to an activity.
            enqueueDownloads();
        }
    }

    private void startLoader() {
        // initLoader reuses an existing loader with id 1 and its data if one is present, and
        // starts a new one only otherwise.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected String getSelection() {
        // Keeps rows whose IS_MUSIC flag is nonzero, which excludes audio such as ringtones and
        // notifications.
        return MediaStore.Audio.Media.IS_MUSIC + " !=0";
    }

    @Override
    protected String[] getSelectionArgs() {
        // The selection has no ? placeholders, so no arguments are needed.
        return null;
    }

    @Override
    protected String getSortOrder() {
        // Read fresh on each load, so a restart picks up the value the sort menu just stored.
        return SettingsStore.peekInstance().getSongSortOrder();
    }

    @Override
    protected void refreshList() {
        // The layout resource and layout manager are set before the adapter is attached, so the
        // first bind uses the right row layout. The listeners are reattached on each refresh.
        startLoader();
        setupLayoutManager();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(selectionListener);
    }

    public void enqueueDownloads(){
        // The list is read from the DownloadAlbum table of FavoritesDatabase.
        FavoritesDatabase db = new FavoritesDatabase(getContext(), "DownloadAlbum", true);
        List<Song> downloads = db.getSongs(-1, null);
        // With no list, the database is closed before returning, because the try/finally below is
        // not reached on this path.
        if(downloads == null){
            db.close();
            return;
        }

        try {
            // Artwork is only fetched when data saving is off
            if(!SettingsStore.peekInstance().isSaveInternet()) {
                for (Song song : downloads) {
                    ArtworkCache.fetchArtwork(getContext(), song.getAlbum(), song.getArtist());
                }
            }
        } finally {
            db.close();
        }
    }

    @Override
    protected boolean isLoaderOneEnabled() {
        // Only loader one is used here. The second and third loaders of the base class stay
        // disabled.
        return true;
    }

    @Override
    protected boolean isLoaderTwoEnabled() {
        return false;
    }

    @Override
    protected boolean isLoaderThreeEnabled() {
        return false;
    }

    @Override
    protected int getSortType() {
        return 0;
    }

    @Override
    public void reloadOnResume() {
        // Unlike startLoader, this discards the current loader so the query runs again with the
        // current sort order.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default action. Filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean changed = false;
        // Filters the full loaded songs list rather than the adapter's items, so deleting
        // characters can widen the results again.
        List<Song> newSongs = songMenuHelper.filterSongs(songs, newText);

        // An empty result shows a toast and leaves the adapter unchanged. For example, a query
        // that matches nothing keeps the previous matches on screen, and the method returns false.
        if (newSongs.size() > 0) {
            adapter.replaceItems(newSongs);
            changed = true;
        } else {
            Toast.makeText(getContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT)
                    .show();
        }
        return changed;
    }

    /**
     * Only 2, 3 or 4 columns install a grid manager. Any other stored value leaves the current
     * layout manager in place.
     */
    private void setGridColumns() {
        if(SettingsStore.peekInstance().getSongGrid() == 2) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else if(SettingsStore.peekInstance().getSongGrid() == 3) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else if(SettingsStore.peekInstance().getSongGrid() == 4) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    private void setupLayoutManager(){
        // The chosen layout resource also decides which view ids the click listener handles. Grid
        // mode adds spacing, and list mode adds dividers with a linear manager.
        if(SettingsStore.peekInstance().isGridlistSongView()){
            adapter.setLayoutRes(R.layout.item_grid_view);
            recyclerView.addItemDecoration(new SpacingItemDecoration(2));
            setGridColumns();
        } else {
            adapter.setLayoutRes(R.layout.song_list);
            CustomLayoutManager customLayoutManager = new CustomLayoutManager(getContext());
            customLayoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(customLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
        }
    }

}
