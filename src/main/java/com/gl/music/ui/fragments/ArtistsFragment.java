/*
 * Lists artists in a grid, using the column count and sort order from the settings. initData sets
 * up the grid and adapter, loadData restarts loader 0, and onCreateLoader builds an ArtistLoader
 * with the current sort order. onLoadFinished hands the result to the adapter. A tap opens an
 * AlbumsFragment for the tapped artist.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.gl.music.adapter.BaseFragment;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.loader.ArtistLoader;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.model.Artist;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.ItemAdapter;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * The Artist tab: ArtistLoader's artists in the artist sort order; tapping one shows its albums.
 */
public class ArtistsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Artist>> {

    private FastScrollRecyclerView recyclerView;
    private ItemAdapter adapter;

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
        // The column count is read only when initData runs.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SettingsStore.peekInstance().getArtistGrid()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        adapter = new ItemAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The cast depends on onLoadFinished filling the adapter with artists only.
                // newInstance passes the artist's id, so the new fragment lists only that artist's
                // albums.
                Artist artist = (Artist) adapter.getItems().get(position);
                ((MainActivity) getActivity()).showFragment(AlbumsFragment.newInstance(artist));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // restartLoader builds a fresh ArtistLoader on every call, which picks up a changed sort
        // order.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<Artist>> onCreateLoader(int id, Bundle args) {
        ArtistLoader loader = new ArtistLoader(getContext());
        // The sort order is set before the loader is returned, so the first load already uses it.
        loader.setSortOrder(SettingsStore.peekInstance().getArtistSortOrder());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Artist>> loader, List<Artist> data) {
        // A null result keeps the artists already shown.
        if (data != null) {
            adapter.setItems((List) data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Artist>> loader) {
        // This only redraws the list: the items stay in the adapter.
        adapter.notifyDataSetChanged();
    }
}
