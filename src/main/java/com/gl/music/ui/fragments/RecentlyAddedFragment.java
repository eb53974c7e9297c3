/*
 * Shows recently added songs either as a full vertical list with its own toolbar, search and sort
 * menu, or as a horizontal strip without them, as chosen by the grid-view flag in the arguments.
 * The base SongListFragment calls getLayoutId, initViews and initData; initData styles the list
 * and calls refreshList, which picks the row layout and starts loader 1, the only loader this
 * class enables. getSelection, getSelectionArgs and getSortOrder return the query strings the base
 * class asks for, and the sort order is built from the format passed in. Search narrows the
 * adapter's items in place, while sort choices, refresh and the song menu restart loader 1.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.adapter.SongListFragment;
import com.gl.music.model.Song;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecentlyAddedFragment extends SongListFragment implements SearchView.OnQueryTextListener {
    private FastScrollRecyclerView recyclerView;
    /**
     * Format pattern from the "Limit" argument. getSortOrder fills its %s with the sort clause, so
     * it must be non-null before the sort order is requested.
     */
    private String selectionFormat;
    /**
     * True for the full list with toolbar and menu, false for the horizontal strip. Read from the
     * arguments in onCreate, and false when they are absent.
     */
    private boolean gridView;
    private Toolbar toolbar;
    /**
     * Created in initData. Both search filtering and the per-song menu go through it, so neither
     * can run before initData.
     */
    private PaletteColors songHelper;
    /**
     * Bound in onCreateOptionsMenu, so it exists only for the full list.
     */
    private SearchView searchView;


    /**
     * Puts the format and the flag into a new fragment's arguments under the keys onCreate reads
     * back. The instance it is called on is not changed.
     */
    public RecentlyAddedFragment newInstance(String selectionFormat, boolean gridView) {
        Bundle args = new Bundle();
        args.putString("Limit", selectionFormat);
        args.putBoolean("IsgridView", gridView);
        RecentlyAddedFragment fragment = new RecentlyAddedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields keep their defaults: a null format and the strip layout.
        if (args != null) {
            String aLimit = args.getString("Limit");
            boolean aIsgridview = args.getBoolean("IsgridView");
            setSelectionFormat(aLimit);
            setGridView(aIsgridview);
        }
        // Only the full list has a menu; the strip on the Recent lists tab adds nothing to the
        // tab's menu.
        setHasOptionsMenu(isGridView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme is applied only while the fragment is attached to an activity.
        if (getActivity() != null) {
            SettingsStore.peekInstance().applyTheme(getActivity());
        }
    }

    private void startLoader() {
        // initLoader with id 1 reuses an existing loader of that id and its data, such as after a
        // configuration change. reloadOnResume uses restartLoader to throw that away and query
        // again.
        getLoaderManager().initLoader(1, null, this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recentadded;
    }

    @Override
    protected void initViews(View rootView) {

        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recentrv);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    @Override
    protected void initData() {

        songHelper = new PaletteColors(getContext());
        // The fast-scroll popup takes the accent colour of the current theme.
        String ateKey = PaletteColors.getThemeKey(getContext());
        int accentColor = Config.accentColor(getContext(), ateKey);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setPopupBgColor(accentColor);
        recyclerView.setHasFixedSize(true);
        // Needs recyclerView and toolbar from initViews, so initViews must run first.
        refreshList();
        toolbar.showOverflowMenu();

        songs = new ArrayList<>();
        // Only in the full list, and only when the activity already has a support action bar, does
        // the toolbar replace that bar and show an up arrow.
        final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null) {
            if (isGridView() && activity.getSupportActionBar() != null) {
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            }
        }
    }

    @Override
    protected String getSelection() {
        // Returns the DATE_ADDED column name itself as the selection string, with no selection
        // arguments.
        return MediaStore.Audio.AudioColumns.DATE_ADDED;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String getSortOrder() {
        // With the pattern "%s" the result is "date_modified DESC". Text around %s is kept around
        // the clause, and a pattern without %s drops the clause.
        String sortOrder = String.format(selectionFormat, "date_modified DESC");
        return sortOrder;
    }

    @Override
    protected void refreshList() {
        // A fresh layout manager is built on each call. In the strip branch it is switched to
        // horizontal before it is attached.
        CustomLayoutManager manager = new CustomLayoutManager(getActivity());
        manager.setSmoothScrollbarEnabled(true);
        if (isGridView()) {
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
            // The row layout is set before setAdapter at the end, so rows inflate with song_list
            // here or recent_list in the strip.
            adapter.setLayoutRes(R.layout.song_list);
            startLoader();
            toolbar.setVisibility(View.VISIBLE);

        } else {
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setNestedScrollingEnabled(false);
            adapter.setLayoutRes(R.layout.recent_list);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
            recyclerView.setScrollBarSize(0);
            recyclerView.setAutoHideEnabled(true);
            startLoader();
            toolbar.setVisibility(View.GONE);

        }
        // In both modes the adapter and the click handler are attached only after the layout
        // manager is in place.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemListener);

    }

    @Override
    protected boolean isLoaderOneEnabled() {
        // Loader 1 is the one startLoader and reloadOnResume use, so it is the only one enabled.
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

    public void setSelectionFormat(String selectionFormat) {
        this.selectionFormat = selectionFormat;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the grid and folder items are hidden. Search, the sort choices, shuffle and refresh
        // stay.
        inflater.inflate(R.menu.song_sort_by, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.song_search));
        searchView.setOnQueryTextListener(RecentlyAddedFragment.this);
        searchView.setQueryHint(getString(R.string.search_song));
        menu.findItem(R.id.grid_view).setVisible(false);
        menu.findItem(R.id.default_folder).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort case saves a MediaStore ORDER BY clause and then restarts loader 1. For
        // example, A–Z saves DEFAULT_SORT_ORDER and Z–A saves the same clause with " DESC"
        // appended.
        SettingsStore store = SettingsStore.peekInstance();

        if (getActivity() == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                store.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadOnResume();
                break;
            case R.id.menu_sort_by_za:
                store.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                reloadOnResume();
                break;
            case R.id.shuffle_all:
                // Shuffle is skipped while the adapter holds no items, and it plays whatever the
                // adapter shows, including a search result.
                if (adapter.getItems().size() > 0) {
                    ((MainActivity) getActivity()).playSongs(adapter.getItems(), true);

                }
                break;
            case R.id.menu_refresh:
                reloadOnResume();
                break;
            case R.id.menu_sort_by_date:
                store.setSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                reloadOnResume();
                break;

            case R.id.menu_sort_by_artist:
                store.setSongSortOrder(MediaStore.Audio.Media.ARTIST);
                reloadOnResume();
                break;
            case R.id.menu_sort_by_album:
                store.setSongSortOrder(MediaStore.Audio.Media.ALBUM);
                reloadOnResume();
                break;
            case R.id.menu_sort_by_duration:
                store.setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                reloadOnResume();
                break;
            case R.id.menu_sort_by_year:
                store.setSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                reloadOnResume();
                break;
        }

        // Every path, including the items handled above, returns the superclass's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void reloadOnResume() {
        getLoaderManager().restartLoader(1, null, this);
    }

    public boolean isGridView() {
        return gridView;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean result = false;
        // Filters the songs field. On a match the adapter shows the filtered list and true is
        // returned. With no match the current items stay on screen, a toast is shown, and false is
        // returned.
        List<Song> filterdata = songHelper.filterSongs(songs, newText);
        if (filterdata.size() > 0) {
            adapter.setItems(filterdata);
            result = true;
        } else {
            Toast.makeText(getContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Built when the fragment is constructed, but it only reaches adapter, songHelper and the
     * activity when a tap arrives, after refreshList has attached it.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemListener = new BaseRecyclerAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, View v) {

            switch (v.getId()) {
                // A tap on the row or its artwork plays the adapter's current list from the tapped
                // position.
                case R.id.item_view:
                case R.id.album_artwork:
                    ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                    break;
                case R.id.menu_button:
                    final Song song = adapter.getItem(position);
                    // The song menu gets a callback whose reloadSongs restarts loader 1, so the
                    // list is queried again when the menu asks for a reload.
                    songHelper.showSongMenu(false, new MenuCallback() {
                        @Override
                        public void reloadSongs() {
                            getLoaderManager().restartLoader(1, null, RecentlyAddedFragment.this);
                        }

                        @Override
                        public Fragment getFragment() {
                            return RecentlyAddedFragment.this;
                        }
                    }, (MainActivity) getActivity(), v, getContext(), song);
                    break;


            }
        }
    };
}
