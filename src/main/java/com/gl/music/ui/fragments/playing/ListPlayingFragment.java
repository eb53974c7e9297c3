/*
 * Keeps the adapter and the service's queue in step. Each drag or swipe reported by the
 * ItemTouchHelper goes to the adapter first and then to the service. onSongChanged replaces the
 * adapter's items with a copy of the queue and highlights the playing index. The fragment is both
 * the drag starter the adapter calls and the item-touch adapter that ItemTouchContracts calls.
 */
package com.gl.music.ui.fragments.playing;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.ItemTouchContracts;
import com.gl.music.services.MusicService;
import com.gl.music.ui.adapter.SongAdapter;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;

/**
 * The list layout: the queue under the controls, the current song highlighted. Dragging a row by
 * its artwork reorders the queue, swiping removes it (not the current song) and tapping plays it.
 */
public class ListPlayingFragment extends PlayingFragment implements ItemTouchContracts.OnStartDragListener,
        ItemTouchContracts.ItemTouchAdapter {

    private SongAdapter adapter;
    private ItemTouchHelper touchHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playing_list;
    }

    @Override
    protected void initViews(View view) {
        RecyclerView queueList = (RecyclerView) view.findViewById(R.id.queue_list);
        queueList.setLayoutManager(new CustomLayoutManager(getContext()));
        // Passing this lets the adapter start drags through onStartDrag.
        adapter = new SongAdapter(getContext(), this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                MusicService service = getService();
                // Clicks from views other than the row itself are ignored, so only a tap on
                // item_view plays that queue index.
                if (service != null && v.getId() == R.id.item_view) {
                    service.play(position);
                }
            }
        });
        queueList.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchContracts(this));
        touchHelper.attachToRecyclerView(queueList);
    }

    @Override
    protected void onSongChanged(MusicService service) {
        adapter.setItems(new ArrayList<>(service.getQueue()));
        adapter.setSelectedPosition(service.getQueuePosition());
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        MusicService service = getService();
        // The && short-circuits: without a service the adapter is not touched. The service's queue
        // moves only if the adapter moved, so both lists keep the same order.
        boolean moved = service != null && adapter.onItemMove(fromPosition, toPosition);
        if (moved) {
            service.moveQueueItem(fromPosition, toPosition);
        }
        return moved;
    }

    @Override
    public void onItemDismiss(int position) {
        MusicService service = getService();
        // Swiping away the playing song is refused, and so is any swipe when there is no service;
        // rebinding the row makes it reappear in place.
        if (service == null || position == service.getQueuePosition()) {
            adapter.notifyItemChanged(position);
            return;
        }
        adapter.onItemDismiss(position);
        service.removeQueueItem(position);
        // The playing index is read back from the service after the removal rather than kept from
        // before, so the highlight follows the queue's own position.
        adapter.setSelectedPosition(service.getQueuePosition());
    }
}
