/*
 * Shows albums as a grid whose column count comes from the settings. initView finds the list, and
 * initData reads the artist id from the arguments and wires up the adapter. loadData restarts
 * loader 0, and onCreateLoader builds an AlbumLoader from artistId and the matching sort setting.
 * For that reason loadData has to run after initData, or the loader sees the field's default of 0.
 * A tap casts the tapped item back to Album and opens AlbumFragment for it.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.gl.music.adapter.BaseFragment;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.loader.AlbumLoader;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.utils.SpacingItemDecoration;
import com.gl.music.model.Album;
import com.gl.music.model.Artist;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.ItemAdapter;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

/**
 * A grid of albums: every album in the album sort order (the Album tab), or one artist's albums
 * in the artist-album sort order. Tapping one opens AlbumFragment.
 */
public class AlbumsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Album>> {

    private FastScrollRecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * A value of 0 means no artist: every album, in the album sort order. Any other value limits
     * the list to that artist and uses the artist-album sort.
     */
    private long artistId;

    public static AlbumsFragment newInstance(Artist artist) {
        AlbumsFragment fragment = new AlbumsFragment();
        Bundle args = new Bundle();
        // This key has to match the one read back in initData.
        args.putLong("artist_id", artist.getId());
        fragment.setArguments(args);
        return fragment;
    }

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
        // A fragment created without newInstance has no arguments and falls back to 0, which is
        // the whole-library case.
        artistId = getArguments() != null ? getArguments().getLong("artist_id") : 0;
        // The column count is read once, here, so a later change to the setting only shows after
        // initData runs again.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SettingsStore.peekInstance().getAlbumGrid()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        adapter = new ItemAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // ItemAdapter holds untyped items, so this cast depends on onLoadFinished feeding
                // it albums only.
                Album album = (Album) adapter.getItems().get(position);
                ((MainActivity) getActivity()).showFragment(AlbumFragment.newInstance(album));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // restartLoader discards any earlier result and calls onCreateLoader again, so the current
        // sort settings and artistId are read on every load.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<Album>> onCreateLoader(int id, Bundle args) {
        SettingsStore store = SettingsStore.peekInstance();
        // For example, artistId 42 loads that artist's albums in getArtistAlbumSort order, while 0
        // loads all albums in getAlbumSortOrder.
        return new AlbumLoader(getContext(), artistId, artistId != 0 ? store.getArtistAlbumSort() : store.getAlbumSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<List<Album>> loader, List<Album> data) {
        // A null result keeps the albums already shown.
        if (data != null) {
            // The raw List lets the album list fit ItemAdapter's element type, which
            // ArtistsFragment also fills with artists.
            adapter.setItems((List) data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Album>> loader) {
        // This only redraws the list: the adapter keeps its current items.
        adapter.notifyDataSetChanged();
    }
}
