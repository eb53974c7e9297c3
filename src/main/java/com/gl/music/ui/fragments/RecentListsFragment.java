/*
 * Fills the layout's two containers with a RecentlyAddedFragment and a RecentlyPlayedFragment.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gl.musicplayer.mp3player.R;

/**
 * The Recent lists tab: the recently added and recently played songs as two horizontal strips.
 */
public class RecentListsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_lists, container, false);
        // The children are added only on first creation; after a restore, the child manager brings
        // back the existing ones.
        if (savedInstanceState == null) {
            // These pass a 20 limit and false, whereas PlaylistHeaderFragment opens the same
            // fragments with true and no limit.
            Fragment added = new RecentlyAddedFragment().newInstance("%s LIMIT 20", false);
            Fragment played = new RecentlyPlayedFragment().newInstance(20, false);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.recent_added_container, added)
                    .replace(R.id.recent_played_container, played)
                    .commit();
        }
        return view;
    }
}
