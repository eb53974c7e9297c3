/*
 * Shows a list of tab names as rows, lets a touch-down on a title start a drag through the
 * supplied listener, and handles swipe-dismissal of rows. Each dismissal removes the name from the
 * inherited items list, appends its index to removedPositions and saves that whole list through
 * SettingsStore. onItemMove always returns false, so reordering is declined.
 */
package com.gl.music.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.misc.utils.ItemTouchContracts;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public class RemovedTabsAdapter extends BaseRecyclerAdapter<RemovedTabsAdapter.TabViewHolder, String>
        implements ItemTouchContracts.ItemTouchAdapter {



    private final ItemTouchContracts.OnStartDragListener listener;

    /**
     * Indexes are recorded as they stood at each dismissal, after earlier removals have shifted
     * the list; dismissing row 2 twice in a list of four records [2, 2].
     */
    private List<Integer> removedPositions = new ArrayList<>();


    public RemovedTabsAdapter(@NonNull Context context, ItemTouchContracts.OnStartDragListener dragListener) {
        super(context);

        listener = dragListener;
        notifyDataSetChanged();
    }


    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.tab_list, viewGroup, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        String tab = getTab(position);

        holder.titleText.setTypeface(PaletteColors.getTypeface(getContext()));
        holder.titleText.setText(tab);

        // Returning false leaves the touch unconsumed, so the title still gets its normal touch
        // handling after the drag is requested.
        holder.titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag(holder);
                }
                return false;
            }
        });



        // Both branches set a colour on every bind because recycled holders keep the colour from
        // their previous row.
        if (SettingsStore.peekInstance().isDarkTheme() || SettingsStore.peekInstance().isBlackTheme()) {
            holder.titleText.setTextColor(Color.WHITE);
        } else {

            holder.titleText.setTextColor(Color.BLACK);

        }



    }



    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    public String getTab(int i) {
        // Returns null when there is no list or the index is out of range; with three tabs,
        // getTab(3) and getTab(-1) both give null.
        return items == null || items.size() < 0 || items.size() == 0 || i >= items.size() || i < 0 ?null: items.get(i);
    }

    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        removedPositions.add(position);
        // The whole accumulated list is passed on each save, not just the newest index.
        SettingsStore.peekInstance().saveRemovedTabs(removedPositions);
        notifyItemChanged(position);
        notifyDataSetChanged();

    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;




        public TabViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.remove_title);
        }
    }
}
