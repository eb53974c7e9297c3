/*
 * Shows one album with its artwork, a toolbar titled with the album name, a shuffle button and a
 * fast-scroll list of its songs. newInstance packs the album's fields into arguments, and onCreate
 * rebuilds an Album from them. Inherited loader 1 then queries the songs whose album_id equals
 * that album's id, sorted by track. Tapping a row plays the whole list from that row, the shuffle
 * button plays it shuffled, and the row menu can restart the loader. The toolbar starts in the
 * theme accent and takes a colour from the artwork's palette once the image loads.
 */
package com.gl.music.ui.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.appthemeengine.Config;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.adapter.SongListFragment;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.data.artwork.ArtworkCache;
import com.gl.music.model.Album;
import com.gl.music.model.Song;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.DividerItemDecoration;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumFragment extends SongListFragment {

    private ImageView artworkView;
    private FastScrollRecyclerView songList;
    private Album albumInfo;
    private FloatingActionButton shuffleFab;
    /**
     * The listeners are created once as method references, so the same instances are reused
     * whenever the views are set up.
     */
    private View.OnClickListener shuffleClickListener = this::onShuffleClick;
    private BaseRecyclerAdapter.OnItemClickListener songAdapterListener = this::onSongItemClick;
    /**
     * Created in initData. The row menu handler depends on it, so it must exist before any menu
     * tap.
     */
    PaletteColors utils;
    private Toolbar toolbar;

    private void onShuffleClick(View view) {
        switch (view.getId()) {
            case R.id.shuffle_fab:
                ((MainActivity) getActivity()).playSongs(adapter.getItems(), true);
                break;
            default:
                break;
        }
    }

    private void onSongItemClick(int position, View view) {
        switch (view.getId()) {
            case R.id.item_view:
                ((MainActivity) getActivity()).playSongs(adapter.getItems(), position);
                break;
            case R.id.menu_button: {
                Song song = adapter.getItem(position);
                // The callback lets the menu reach this fragment and reload the list after an
                // action by restarting loader 1.
                utils.showSongMenu(false, new MenuCallback() {
                    @Override
                    public void reloadSongs() {
                        getLoaderManager().restartLoader(1, null, AlbumFragment.this);
                    }

                    @Override
                    public Fragment getFragment() {
                        return AlbumFragment.this;
                    }
                }, (MainActivity) getActivity(), view, getContext(), song);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Each album field is stored under its own key. The song count goes under the .year key and
     * the year under .track_count, and onCreate reads them back from those same keys, so both
     * values land in the right fields.
     */
    public static AlbumFragment newInstance(Album model) {

        AlbumFragment fragment = new AlbumFragment();

        Bundle args = new Bundle();

        args.putLong("com.gl.musicplayer.mp3player.id", model.getId());
        args.putString("com.gl.musicplayer.mp3player.name", model.getName());
        args.putString("com.gl.musicplayer.mp3player.artist", model.getArtist());
        args.putInt("com.gl.musicplayer.mp3player.year", model.getSongCount());
        args.putInt("com.gl.musicplayer.mp3player.track_count", model.getYear());

        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments albumInfo stays null, yet initData, getSelectionArgs and setupArtwork
        // all dereference it. This fragment must therefore be built through newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            long id = bundle.getLong("com.gl.musicplayer.mp3player.id");
            String name = bundle.getString("com.gl.musicplayer.mp3player.name");
            String artist = bundle.getString("com.gl.musicplayer.mp3player.artist");
            int songCount = bundle.getInt("com.gl.musicplayer.mp3player.year");
            int year = bundle.getInt("com.gl.musicplayer.mp3player.track_count");
            albumInfo = new Album();
            albumInfo.setName(name);
            albumInfo.setId(id);
            albumInfo.setArtist(artist);
            albumInfo.setSongCount(songCount);
            albumInfo.setYear(year);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    protected void initViews(View view) {
        songList = (FastScrollRecyclerView) view.findViewById(R.id.songrv);
        artworkView = (ImageView) view.findViewById(R.id.album_artwork);
        shuffleFab = (FloatingActionButton) view.findViewById(R.id.shuffle_fab);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    protected void initData() {
        songList.setHasFixedSize(true);
        shuffleFab.setOnClickListener(shuffleClickListener);
        toolbar.setTitle(albumInfo.getName());
        toolbar.setTitleTextColor(Color.WHITE);
        // refreshList starts the loader before artwork is requested. utils is created after it,
        // which works because utils is only used when handling clicks.
        refreshList();
        setupArtwork();

        utils = new PaletteColors(getContext());

        String ateKey = PaletteColors.getThemeKey(getContext());
        // The accent colour gives the fast-scroll popup its colour and the toolbar a first tint,
        // until the artwork palette replaces the toolbar colour.
        int currentAccent = Config.accentColor(getContext(), ateKey);

        songList.setPopupBgColor(currentAccent);
        // Skips styling when the fragment is detached, where getActivity() returns null.
        if (getActivity() != null && getActivity().getWindow() != null){
            PaletteColors.applyToolbarColor(getActivity(), currentAccent,toolbar);
            PaletteColors.styleFab(shuffleFab);
        }

    }

    @Override
    protected String getSelection() {
        // Works with getSelectionArgs, which binds the single ? to the album id as a string. For
        // example, album 42 yields the argument "42".
        return "album_id = ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(albumInfo.getId())};
    }

    @Override
    protected String getSortOrder() {
        // Orders rows by the track column, so songs appear in album track order.
        return "track";
    }

    @Override
    protected int getSortType() {
        return 0;
    }

    /**
     * Only the first of the three inherited loaders runs for this screen.
     */
    @Override
    protected boolean isLoaderOneEnabled() {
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
    protected void refreshList() {
        adapter.setLayoutRes(R.layout.detail_list);
        CustomLayoutManager layoutManager = new CustomLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        // initLoader reuses loader 1 if it already exists. reloadOnResume and the row menu call
        // restartLoader instead to force a fresh query.
        getLoaderManager().initLoader(1, null, this);
        songList.setLayoutManager(layoutManager);
        songList.setAdapter(adapter);
        songList.addItemDecoration(new DividerItemDecoration(getContext(), 75, false));
        adapter.setOnItemClickListener(songAdapterListener);
    }

    @Override
    public void reloadOnResume() {
        getLoaderManager().restartLoader(1, null, this);
    }

    private void setupArtwork() {

        // Artist artwork is fetched only when the save-internet setting is off.
        if (!SettingsStore.peekInstance().isSaveInternet()) {
            ArtworkCache.loadArtistArtwork(getContext(), albumInfo.getArtist(), albumInfo.getArtist());
        }
        // Tints the toolbar from the artwork's palette once the image has loaded
        ArtworkLoader.loadAlbumArtwork(
                getContext(),
                300,
                600,
                albumInfo.getName(),
                albumInfo.getId(), new PaletteCallback() {
                    @Override
                    public void onPaletteReady(Palette palette) {

                        int[] colors = PaletteColors.getColors(getContext(), palette);

                        // The palette arrives asynchronously, so the fragment may already be
                        // detached, and this check avoids touching a missing activity's window.
                        // colors[0] becomes the toolbar colour.
                        if (getActivity() != null && getActivity().getWindow() != null){
                            PaletteColors.applyToolbarColor(
                                    getActivity(),

                                    colors[0],
                                    toolbar
                            );

                        }


                    }
                }, artworkView);

        // Names the artwork view for shared-element transitions. Lollipop and later set the name
        // directly; earlier versions go through ViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            artworkView.setTransitionName("TransitionArtwork");
        } else {
            ViewCompat.setTransitionName(artworkView, "TransitionArtwork");
        }
    }
}
