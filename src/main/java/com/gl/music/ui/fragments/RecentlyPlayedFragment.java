/*
 * Shows recently played songs either as a full vertical list with toolbar, search and shuffle, or
 * as a horizontal strip with the toolbar hidden, depending on the grid-view flag in the arguments.
 * It follows the recently added screen, but enables only loader 2, returns no selection or sort
 * order, and passes its integer limit to the base class as the sort type. initData styles the
 * list, decides whether there is an options menu, and calls refreshList, which picks the row
 * layout and starts loader 2. Search filters the adapter in place, and the song menu's reload
 * restarts loader 2.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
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
public class RecentlyPlayedFragment extends SongListFragment implements SearchView.OnQueryTextListener {
    private FastScrollRecyclerView recyclerView;
    private boolean gridView;
    private Toolbar toolbar;
    /**
     * Count from the "Limit" argument, 0 when absent. It reaches the base class only through
     * getSortType.
     */
    private int limit;
    private PaletteColors songHelper;
    private SearchView searchView;


    /**
     * The keys "Limit" and "Isgridview" must match the ones onCreate reads. The instance this is
     * called on is not changed.
     */
    public RecentlyPlayedFragment newInstance(int limit, boolean gridView) {
        Bundle args = new Bundle();
        args.putInt("Limit", limit);
        args.putBoolean("Isgridview", gridView);
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the limit stays 0 and the strip layout is used.
        if (args != null) {
            int aLimit = args.getInt("Limit");
            boolean aIsgridview = args.getBoolean("Isgridview");
            setLimit(aLimit);
            setGridView(aIsgridview);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recentlyplayed;
    }

    @Override
    protected void initViews(View rootView) {

        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.recentplayedrv);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

    }

    @Override
    protected void initData() {

        songHelper = new PaletteColors(getContext());
        String ateKey = PaletteColors.getThemeKey(getContext());
        // The fast-scroll popup takes the accent colour of the current theme.
        int accentColor = Config.accentColor(getContext(), ateKey);

        recyclerView.setPopupBgColor(accentColor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The options menu is requested only for the full list. Here that happens in initData, not
        // in onCreate.
        setHasOptionsMenu(isGridView());
        // Needs recyclerView and toolbar bound by initViews beforehand.
        refreshList();
        toolbar.showOverflowMenu();

        // Shuffle and search both read this field.
        songs = new ArrayList<>();
        final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null) {
            // The toolbar becomes the support action bar only in the full list (the strip hides
            // it) and when the activity already has one. Otherwise it stays a plain view.
            if (isGridView() && activity.getSupportActionBar() != null) {
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_sort_by, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.song_search));
        searchView.setOnQueryTextListener(RecentlyPlayedFragment.this);
        searchView.setQueryHint(getString(R.string.search_song));
        // Grid, sort, folder and refresh are hidden, leaving search and shuffle. This is why
        // onOptionsItemSelected handles only shuffle.
        menu.findItem(R.id.grid_view).setVisible(false);
        menu.findItem(R.id.menu_sort_by).setVisible(false);
        menu.findItem(R.id.default_folder).setVisible(false);
        menu.findItem(R.id.menu_refresh).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.shuffle_all:
                ((MainActivity) getActivity()).playSongs(songs, true);
                break;
        }

        // Every path ends with the superclass's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSelection() {
        // No selection, arguments or sort order are given for this list.
        return null;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String getSortOrder() {
        return null;
    }

    @Override
    protected void refreshList() {
        // A fresh layout manager is built on each call. The strip branch makes it horizontal
        // before it is attached.
        CustomLayoutManager manager = new CustomLayoutManager(getContext());
        manager.setSmoothScrollbarEnabled(true);
        if (isGridView()) {
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
            // The row layout is chosen before setAdapter below, so rows inflate as song_list here
            // or recent_list in the strip.
            adapter.setLayoutRes(R.layout.song_list);
            toolbar.setVisibility(View.VISIBLE);
            startLoader();

        } else {
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
            adapter.setLayoutRes(R.layout.recent_list);
            toolbar.setVisibility(View.GONE);
            recyclerView.setScrollBarSize(0);
            startLoader();
        }
        // In both modes the adapter and click handler are attached after the layout manager.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemListener);

    }

    @Override
    protected boolean isLoaderOneEnabled() {
        return false;
    }

    @Override
    protected boolean isLoaderTwoEnabled() {
        // Loader 2 matches the id used by startLoader and reloadOnResume.
        return true;
    }

    @Override
    protected boolean isLoaderThreeEnabled() {
        return false;
    }

    @Override
    protected int getSortType() {
        // Hands the limit to the base class. For example, newInstance(10, true) makes this return
        // 10, and a fragment made without arguments returns 0.
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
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
        // initLoader reuses an existing loader 2 and its data. reloadOnResume uses restartLoader
        // to discard it and query again.
        getLoaderManager().initLoader(2, null, this);
    }

    @Override
    public void reloadOnResume() {
        getLoaderManager().restartLoader(2, null, this);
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
        // returned. Otherwise the previous items stay, a toast is shown, and false is returned.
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
     * Built at construction, but it uses adapter, songHelper and the activity only on a tap, after
     * refreshList has attached it.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemListener = new BaseRecyclerAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, View v) {

            switch (v.getId()) {
                // A tap on the row or its artwork plays the adapter's current list, possibly a
                // search result, from the tapped position.
                case R.id.item_view:
                case R.id.album_artwork:
                    ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                    break;
                case R.id.menu_button:
                    final Song song = adapter.getItem(position);
                    songHelper.showSongMenu(false, new MenuCallback() {
                        @Override
                        public void reloadSongs() {
                            // Goes through reloadOnResume, so the menu's reload restarts loader 2.
                            reloadOnResume();
                        }

                        @Override
                        public Fragment getFragment() {
                            return RecentlyPlayedFragment.this;
                        }
                    }, (MainActivity) getActivity(), v, getContext(), song);
                    break;


            }
        }
    };
}
