/*
 * Displays the songs of one playlist in a fast-scroll list and lets the user play, shuffle or act
 * on each song. newInstance packs the playlist id and name into the arguments, and onCreate
 * rebuilds a Playlist from them. initData wires the list, toolbar and adapter, then starts the
 * loader. Each finished load goes to both the songs field and the adapter, so shuffle and row taps
 * use the same data. Refresh and song-menu edits restart the loader to fetch a fresh list.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.appthemeengine.Config;
import com.gl.music.adapter.BaseFragment;
import com.gl.music.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.loader.PlaylistSongLoader;
import com.gl.music.model.Playlist;
import com.gl.music.model.Song;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.SelectableSongAdapter;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of the songs associated with a given playlist.
 */
public class PlaylistSongsFragment extends BaseFragment {

    /**
     * Filled by onLoadFinished; row clicks read items back from it by position.
     */
    SelectableSongAdapter adapter;
    private FastScrollRecyclerView recyclerView;
    private Toolbar toolbar;
    private Playlist playlist;

    /**
     * Shows the per-song popup menu; created in initData before the loader starts.
     */
    PaletteColors popupMenuHelper;
    /**
     * Shared by initLoader, restartLoader and onCreateLoader; for any other id onCreateLoader
     * returns null.
     */
    private int loaderId = -1;

    /**
     * Only the id and name go into the arguments: a playlist with id 7 and name Mix becomes
     * playlist_id=7 and playlist_name=Mix, and onCreate rebuilds a Playlist from just those two
     * values.
     */
    public static PlaylistSongsFragment newInstance(Playlist playlist) {
        PlaylistSongsFragment fragment = new PlaylistSongsFragment();
        Bundle args = new Bundle();
        args.putLong("playlist_id", playlist.getId());
        args.putString("playlist_name", playlist.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Last list delivered by the loader; initData sets it to an empty list, so a shuffle before
     * the first load passes an empty list.
     */
    private List<Song> songs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Needed so onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        setHasOptionsMenu(true);
        if (b != null) {
            long id = b.getLong("playlist_id");
            String name = b.getString("playlist_name");
            playlist = new Playlist();
            playlist.setId(id);
            playlist.setName(name);
        }
    }

    /**
     * initLoader reuses a loader already registered under loaderId along with its data, whereas
     * loadData restarts it.
     */
    private void startLoader() {
        getLoaderManager().initLoader(loaderId, null, loaderCallbacks);
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        if (getActivity() != null) {
            SettingsStore.peekInstance().applyTheme(getActivity());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected void initView(View view) {
        // initData uses both of these fields, so this lookup has to run before it.
        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.playlistrv);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    protected void initData() {
        CustomLayoutManager linearLayoutManager = new CustomLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 75, false));
        adapter = new SelectableSongAdapter(getContext());
        adapter.setLayoutRes(R.layout.song_list);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.hasFixedSize();
        // The fast-scroll popup takes the accent color of the current theme.
        recyclerView.setPopupBgColor(Config.accentColor(getContext(), PaletteColors.getThemeKey(getContext())));
        toolbar.setVisibility(View.VISIBLE);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar replaces the action bar only when the host already has one, and the up arrow
        // is then enabled on it.
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        popupMenuHelper = new PaletteColors(getContext());
        songs = new ArrayList<>();
        // The loader starts last, after the adapter and songs exist, because onLoadFinished writes
        // to both.
        startLoader();
    }

    @Override
    public void loadData() {
        // restartLoader drops the current loader and calls onCreateLoader again, so the songs are
        // queried afresh.
        getLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_list, menu);
        // The shared playlist_list menu is reused with its sort and create-playlist items hidden;
        // shuffle_all and menu_refresh are handled below.
        menu.findItem(R.id.menu_sort_by).setVisible(false);
        menu.findItem(R.id.action_create_playlist).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no host activity nothing is handled and false is returned.
        if (getActivity() == null) {
            return false;
        }
        // shuffle_all plays the songs field with the shuffle flag set; every id, handled or not,
        // ends with the superclass result.
        switch (item.getItemId()) {
            case R.id.shuffle_all: {
                ((MainActivity) getActivity()).playSongs(songs, true);
                break;
            }
            case R.id.menu_refresh:
                loadData();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            switch (v.getId()) {
                // Plays the adapter's current items, starting at the tapped position.
                case R.id.item_view:
                    ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                    break;
                case R.id.menu_button:
                    Song song = adapter.getItem(position);
                    // The callback lets the menu reload this playlist's songs through the same
                    // loader and reach this fragment.
                    popupMenuHelper.showSongMenu(false, new MenuCallback() {
                        @Override
                        public void reloadSongs() {
                            getLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
                        }

                        @Override
                        public Fragment getFragment() {
                            return PlaylistSongsFragment.this;
                        }
                    }, (MainActivity) getActivity(), v, getContext(), song);
                    break;
            }
        }
    };

    private LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Song>>() {

        @Override
        public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
            // A playlist id of 0 yields no loader; otherwise the loader is returned only when the
            // requested id is loaderId.
            if (playlist.getId() != 0) {
                PlaylistSongLoader baseLoader = new PlaylistSongLoader(getContext(), playlist.getId());
                if (id == loaderId) {
                    return baseLoader;
                }
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
            // Null data keeps the previous list; otherwise songs and the adapter are replaced
            // together.
            if (data != null) {
                songs = data;
                adapter.setItems(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Song>> loader) {
            loader.reset();
            // The adapter is told to redraw after the loader is reset.
            adapter.notifyDataSetChanged();
        }
    };
}
