/*
 * Fills a SongAdapter with the queue each time the base class reports a new song, then scrolls the
 * horizontal list to the playing entry. A snap helper settles the list on a single card.
 */
package com.gl.music.ui.fragments.playing;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.misc.utils.CenterSnapHelper;
import com.gl.music.services.MusicService;
import com.gl.music.ui.adapter.SongAdapter;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;

/**
 * The card layout: the queue as artwork cards in a horizontal list that snaps to a card; tapping
 * a card plays it.
 */
public class CardPlayingFragment extends PlayingFragment {

    private SongAdapter adapter;
    private RecyclerView queueList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playing_card;
    }

    @Override
    protected void initViews(View view) {
        queueList = (RecyclerView) view.findViewById(R.id.queue_list);
        queueList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The list layout passes itself as this argument, but this one passes null; gridqueue
        // replaces the adapter's row layout with a card.
        adapter = new SongAdapter(getContext(), null);
        adapter.setLayoutRes(R.layout.gridqueue);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                MusicService service = getService();
                if (service != null) {
                    // The adapter position is also a queue index, because onSongChanged fills the
                    // adapter with the queue in the queue's own order.
                    service.play(position);
                }
            }
        });
        queueList.setAdapter(adapter);
        new CenterSnapHelper().attachToRecyclerView(queueList);
    }

    @Override
    protected void onSongChanged(MusicService service) {
        // The queue is copied, so later changes to the service's queue do not reach the adapter's
        // list before the next song change.
        adapter.setItems(new ArrayList<>(service.getQueue()));
        queueList.scrollToPosition(service.getQueuePosition());
    }
}
