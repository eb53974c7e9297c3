/*
 * List fragments build their SelectableSongAdapter and views in onCreateView and then run
 * initData, where subclasses start their loaders; reloadOnResume runs again on every resume.
 * Whichever loader finishes puts its songs in both the songs field and the adapter, so the enabled
 * loaders share one list and the last one to finish wins.
 */
package com.gl.music.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gl.music.loader.FavoritesLoader;
import com.gl.music.loader.SongLoader;
import com.gl.music.model.Song;
import com.gl.music.ui.adapter.SelectableSongAdapter;

import java.util.List;

/**
 * Base of the song lists. Loader 1 queries the media store with the subclass's selection and sort
 * order, loader 2 reads the recently played songs (at most getSortType() of them) and loader 3 the
 * favourites; each subclass enables the ones it uses.
 */
public abstract class SongListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Song>> {

    protected SelectableSongAdapter adapter;
    protected List<Song> songs;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The adapter exists before initViews, so subclasses can attach it to their views there.
        adapter = new SelectableSongAdapter(getContext());
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadOnResume();
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // An id that is unknown, or whose loader is disabled, yields null rather than a loader.
        if (id == 1 && isLoaderOneEnabled()) {
            return new SongLoader(getContext(), getSelection(), getSelectionArgs(), getSortOrder());
        } else if (id == 2 && isLoaderTwoEnabled()) {
            return new FavoritesLoader(getContext(), "RecentlyPlayed", getSortType());
        } else if (id == 3 && isLoaderThreeEnabled()) {
            return new FavoritesLoader(getContext(), -1);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // SongLoader returns null when storage permission is missing; the current list is then
        // kept instead of being cleared.
        if (data != null) {
            songs = data;
            adapter.setItems(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        // Only redraws; songs and the adapter's items keep the last delivered list.
        adapter.notifyDataSetChanged();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initData();

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected abstract String getSortOrder();

    protected abstract int getSortType();

    protected abstract boolean isLoaderOneEnabled();

    protected abstract boolean isLoaderTwoEnabled();

    protected abstract boolean isLoaderThreeEnabled();

    protected abstract void refreshList();

    public abstract void reloadOnResume();
}
