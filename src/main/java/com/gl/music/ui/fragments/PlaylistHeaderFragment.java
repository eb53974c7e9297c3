/*
 * Builds the Playlist tab: three header entries and three play buttons, each given a listener
 * created with this fragment, over a child PlaylistsFragment. openList and playList choose their
 * action by the clicked view's id, and any other id does nothing. Menu visibility given to this
 * fragment is passed on to its child fragments, so the playlists' menu appears only when the tab
 * does.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gl.music.database.FavoritesDatabase;
import com.gl.music.loader.SongLoader;
import com.gl.music.model.Song;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;

import java.util.List;

/**
 * The Playlist tab: Favourites, Recently added and Recently played on top, the playlists below. A
 * tap on an entry opens that list in full; its play button plays it.
 */
public class PlaylistHeaderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_header, container, false);
        for (int id : new int[]{R.id.header_favorites, R.id.header_recently_added, R.id.header_recently_played}) {
            view.findViewById(id).setOnClickListener(PlaylistHeaderClickListener.create(this));
        }
        for (int id : new int[]{R.id.play_favorites, R.id.play_recently_added, R.id.play_recently_played}) {
            view.findViewById(id).setOnClickListener(PlaylistHeaderLongClickListener.create(this));
        }
        // This runs only on first creation. After a restore, the child manager already holds the
        // restored PlaylistsFragment, and adding another one would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment playlists = new PlaylistsFragment();
            // The new child starts with this fragment's current visibility, because
            // setMenuVisibility below only reaches children that are already in the child manager.
            playlists.setMenuVisibility(isMenuVisible());
            getChildFragmentManager().beginTransaction().replace(R.id.playlists_container, playlists).commit();
        }
        return view;
    }

    /**
     * The pager shows a tab's menu only while the tab is shown; the playlists' menu follows it.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                child.setMenuVisibility(menuVisible);
            }
        }
    }

    void openList(View view) {
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {
            case R.id.header_favorites:
                activity.showFragment(new FavoritesFragment());
                break;
            case R.id.header_recently_added:
                activity.showFragment(new RecentlyAddedFragment().newInstance("%s", true));
                break;
            case R.id.header_recently_played:
                activity.showFragment(new RecentlyPlayedFragment().newInstance(0, true));
                break;
            default:
                break;
        }
    }

    /**
     * Every case plays its list from index 0, and an unknown view id returns without playing
     * anything.
     */
    void playList(View view) {
        List<Song> songs;
        switch (view.getId()) {
            case R.id.play_favorites:
                // "Favorites" and "RecentlyPlayed" name the FavoritesDatabase that readList opens.
                songs = readList("Favorites");
                break;
            case R.id.play_recently_added:
                // Recently added is read straight from MediaStore: all entries flagged as music,
                // with the newest DATE_ADDED first.
                songs = new SongLoader(getContext(), MediaStore.Audio.Media.IS_MUSIC + " !=0", null,
                        MediaStore.Audio.Media.DATE_ADDED + " DESC").loadSongs();
                break;
            case R.id.play_recently_played:
                songs = readList("RecentlyPlayed");
                break;
            default:
                return;
        }
        ((MainActivity) getActivity()).playSongs(songs, 0);
    }

    private List<Song> readList(String name) {
        FavoritesDatabase database = new FavoritesDatabase(getContext(), name, true);
        // Ordering by _id descending puts the rows inserted last first.
        List<Song> songs = database.getSongs(-1, "_id DESC");
        // The database is closed before returning, so getSongs must already have built the
        // complete list.
        database.close();
        return songs;
    }
}
