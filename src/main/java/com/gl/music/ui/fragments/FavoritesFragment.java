/*
 * Lists the favourite songs through SongListFragment, which owns the adapter and the loader
 * callbacks. initData turns the toolbar into the action bar and calls refreshList. refreshList
 * attaches the adapter and starts loader 3, the only loader this class enables. Row taps play the
 * list or open the song menu. Both the song menu and the clear action restart loader 3 through
 * reloadOnResume.
 */
package com.gl.music.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.adapter.SongListFragment;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.loader.FavoritesLoader;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * The favourite songs, newest first (loader 3); its menu clears them.
 */
public class FavoritesFragment extends SongListFragment {

    private FastScrollRecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Builds the popup menu for a song's menu button.
     */
    private PaletteColors songHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.playlistrv);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    protected void initData() {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        songHelper = new PaletteColors(getContext());
        toolbar.setTitle(R.string.favorites);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Making the toolbar the action bar is what puts the menu and the up arrow into it.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshList();
    }

    @Override
    protected void refreshList() {
        recyclerView.setLayoutManager(new CustomLayoutManager(getContext()));
        // Each call adds one more decoration to the list.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
        // The row layout is set before the adapter is attached, so the first rows already use it.
        adapter.setLayoutRes(R.layout.song_list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A row reports clicks from both the whole row and its menu button, and the view's
                // id tells which one it was.
                if (v.getId() == R.id.menu_button) {
                    songHelper.showSongMenu(false, new MenuCallback() {
                        @Override
                        public void reloadSongs() {
                            // After the menu changes the song's state, loader 3 is restarted so
                            // the list shows the change.
                            reloadOnResume();
                        }

                        @Override
                        public Fragment getFragment() {
                            return FavoritesFragment.this;
                        }
                    }, (MainActivity) getActivity(), v, getContext(), adapter.getItem(position));
                } else {
                    ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                }
            }
        });
        // initLoader reuses an existing loader 3 and its last result, while reloadOnResume uses
        // restartLoader to force a new read.
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.favorites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_favorites) {
            // This loader is created only to run clearFavorites; the list shown does not change
            // until the reload below.
            new FavoritesLoader(getContext(), -1).clearFavorites();
            Toast.makeText(getContext(), R.string.favorites_cleared, Toast.LENGTH_SHORT).show();
            // The reload happens after the clear, so the emptied list is read.
            reloadOnResume();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSelection() {
        // No selection, arguments or sort order are supplied from here.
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
    protected int getSortType() {
        return 0;
    }

    @Override
    protected boolean isLoaderOneEnabled() {
        // Only loader three is enabled, matching the id 3 passed to initLoader and restartLoader.
        return false;
    }

    @Override
    protected boolean isLoaderTwoEnabled() {
        return false;
    }

    @Override
    protected boolean isLoaderThreeEnabled() {
        return true;
    }

    @Override
    public void reloadOnResume() {
        getLoaderManager().restartLoader(3, null, this);
    }
}
