/*
 * Browses the file system one folder at a time. The folder field holds the folder being listed.
 * initData seeds it from the saved folder path, and a tap on a directory entry replaces it and
 * calls loadData. loadData restarts loader 0, and onCreateLoader builds a FolderLoader for the
 * current value of folder, so folder must be set before loadData runs. A tap on a file finds that
 * file among the entry's songs and plays the list from there.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.gl.music.adapter.BaseFragment;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.loader.FolderLoader;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.model.SongFolder;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.FolderAdapter;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.List;

/**
 * The Folder tab: lists the folder path from the settings; a folder opens, the parent entry goes
 * up and a file plays with the other files of its folder. The default_folder menu item saves the
 * folder shown.
 */
public class FolderFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<SongFolder>> {

    private FastScrollRecyclerView recyclerView;
    private FolderAdapter adapter;
    /**
     * The folder being listed. It changes on every folder tap but is saved only through the
     * default_folder menu item.
     */
    private File folder;

    @Override
    protected int getLayoutId() {
        return R.layout.common_rv;
    }

    @Override
    protected void initView(View contentView) {
        recyclerView = (FastScrollRecyclerView) contentView.findViewById(R.id.commonrv);
    }

    @Override
    protected void initData() {
        setHasOptionsMenu(true);
        // The path is wrapped without checking that it exists.
        folder = new File(SettingsStore.peekInstance().getFolderPath());
        recyclerView.setLayoutManager(new CustomLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
        adapter = new FolderAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                SongFolder entry = adapter.getItems().get(position);
                // Any entry that is a directory, including the parent entry, simply becomes the
                // new folder to list.
                if (entry.getFolder().isDirectory()) {
                    folder = entry.getFolder();
                    loadData();
                } else {
                    List<Song> songs = entry.getSongs();
                    // The file is matched to a song by absolute path, and null songs are skipped.
                    // For example, tapping b.mp3 with songs [a, b, c] plays the list from index 1.
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i) != null && entry.getFolder().getAbsolutePath().equals(songs.get(i).getPath())) {
                            ((MainActivity) getActivity()).playSongs(songs, i);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // restartLoader makes onCreateLoader read the current folder instead of reusing the
        // earlier result.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The song sort menu is reused, with the items that do not apply to folders hidden.
        // default_folder and menu_refresh are handled below.
        inflater.inflate(R.menu.song_sort_by, menu);
        menu.findItem(R.id.song_search).setVisible(false);
        menu.findItem(R.id.menu_sort_by).setVisible(false);
        menu.findItem(R.id.shuffle_all).setVisible(false);
        menu.findItem(R.id.grid_view).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.default_folder:
                // getPath saves the path as it was built, not an absolute form of it.
                SettingsStore.peekInstance().setFolderPath(folder.getPath());
                return true;
            case R.id.menu_refresh:
                loadData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<List<SongFolder>> onCreateLoader(int id, Bundle args) {
        return new FolderLoader(getContext(), folder);
    }

    @Override
    public void onLoadFinished(Loader<List<SongFolder>> loader, List<SongFolder> data) {
        // A null result keeps the previous listing.
        if (data != null) {
            adapter.setItems(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SongFolder>> loader) {
        adapter.notifyDataSetChanged();
    }
}
