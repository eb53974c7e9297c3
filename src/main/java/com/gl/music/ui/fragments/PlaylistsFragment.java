/*
 * Lists all playlists, loaded through a PlaylistLoader whose sort order comes from SettingsStore,
 * with this fragment acting as its own loader callbacks. Tapping a row saves the playlist id in
 * settings and opens a PlaylistSongsFragment for it. The delete_playlist view opens a
 * rename/delete popup backed by PlaylistDialogs. Sort choices, dialog completions and refresh all
 * call loadData, which restarts the loader so it reads the current sort setting.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.gl.music.adapter.BaseFragment;
import com.gl.music.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.gl.music.callbacks.SimpleCallback;
import com.gl.music.loader.PlaylistLoader;
import com.gl.music.model.Playlist;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.PlaylistDialogs;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.PlaylistAdapter;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * Shows a list of all the user's playlists.
 */
public class PlaylistsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Playlist>> {
    /**
     * Filled by onLoadFinished; clicks look up playlists in it by position.
     */
    private PlaylistAdapter adapter;

    private FastScrollRecyclerView recyclerView;
    /**
     * Passed to initLoader and restartLoader; onCreateLoader returns a loader only for this id.
     */
    private int loaderId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.common_rv;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.commonrv);
    }

    @Override
    protected void initData() {
        CustomLayoutManager linearLayoutManager = new CustomLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
        adapter = new PlaylistAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The options menu is enabled here, and the loader starts last, once the adapter that
        // receives its data exists.
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void loadData() {
        // Restarting makes onCreateLoader build a new loader, so a sort order saved just before
        // takes effect.
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Positions past the end are ignored: with 3 playlists, position 3 returns at once.
            if (getActivity() == null || position >= adapter.getItemCount()) {
                return;
            }
            Playlist playlist = adapter.getPlaylist(position);
            switch (v.getId()) {
                case R.id.item_view: {
                    if (adapter.getItems().size() > 0 && position < adapter.getItems().size()) {
                        // A playlist with id 0 opens nothing; otherwise its id is saved in
                        // settings before the songs fragment is shown.
                        if (playlist.getId() != 0) {
                            SettingsStore.peekInstance().setPlaylistId(playlist.getId());
                            PlaylistSongsFragment playlistSongsFragment = PlaylistSongsFragment.newInstance(playlist);
                            ((MainActivity) getActivity()).showFragment(playlistSongsFragment);
                        }
                    }
                    break;
                }
                case R.id.delete_playlist: {
                    // This view opens the rename/delete popup rather than acting on the playlist
                    // directly.
                    showPlaylistMenu(v, adapter.getPlaylist(position));
                    break;
                }
                default:
            }
        }
    };

    private void showPlaylistMenu(View view, final Playlist playlist) {
        // The popup is anchored to the tapped view; both of its actions go through PlaylistDialogs
        // and reload the list when they complete.
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenuInflater().inflate(R.menu.playlist_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_playlist_rename: {
                        // Rename is keyed by the playlist id, while delete below passes the
                        // playlist name.
                        PlaylistDialogs.showRenameDialog(getActivity(), new SimpleCallback() {
                            @Override
                            public void onComplete() {
                                loadData();
                            }
                        }, playlist.getId());
                        break;
                    }
                    case R.id.action_playlist_delete: {
                        PlaylistDialogs.showDeleteDialog(getActivity(), playlist.getName(), new SimpleCallback() {
                            @Override
                            public void onComplete() {
                                loadData();
                            }
                        });
                        break;
                    }
                    default:
                }
                return false;
            }
        });
        menu.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_list, menu);
        // Shares the playlist_list menu with the songs screen; only shuffle_all is hidden here.
        menu.findItem(R.id.shuffle_all).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SettingsStore store = SettingsStore.peekInstance();
        switch (item.getItemId()) {
            // Each sort choice stores its string before loadData, so the restarted loader reads it
            // in onCreateLoader; choosing Z-A, for example, stores "name DESC".
            case R.id.menu_sort_by_az:
                store.setPlaylistSort("name");
                loadData();
                break;

            case R.id.menu_sort_by_za:
                store.setPlaylistSort("name DESC");
                loadData();
                break;

            case R.id.menu_sort_by_date:
                store.setPlaylistSort("date_modified DESC");
                loadData();
                break;

            case R.id.action_create_playlist:
                // The list reloads once the create dialog reports completion.
                PlaylistDialogs.showCreateDialog(getActivity(), new SimpleCallback() {
                    @Override
                    public void onComplete() {
                        loadData();
                    }
                });
                break;

            case R.id.menu_refresh:
                loadData();
                break;
        }
        // Handled or not, the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
        // The sort order is read only when the loader is created, so a reused loader keeps its old
        // order until loadData restarts it.
        PlaylistLoader playlistLoader = new PlaylistLoader(getContext());
        if (id == loaderId) {
            playlistLoader.setSortOrder(SettingsStore.peekInstance().getPlaylistSort());
            return playlistLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<Playlist>> loader, List<Playlist> data) {
        // Null data leaves the shown playlists unchanged.
        if (data != null) {
            adapter.setItems(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Playlist>> loader) {
        loader.reset();
        // The adapter is told to redraw after the loader is reset.
        adapter.notifyDataSetChanged();
    }
}
