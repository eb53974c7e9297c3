/*
 * Generic RecyclerView adapter base that holds a list of items and two optional listeners, with
 * view holder creation and binding left to subclasses. Taps go through dispatchItemClick and
 * dispatchItemLongClick, which forward a position only if it is below the current item count and
 * otherwise log a warning. dispatchCount forwards a count without checking it. setItems swaps in a
 * new list and refreshes the view.
 */
package com.gl.music.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gl.music.misc.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<TViewHolder extends RecyclerView.ViewHolder, TData> extends RecyclerView.Adapter<TViewHolder> {

    public List<TData> getItems() {
        return items;
    }

    /**
     * Public and reassigned by setItems, so it is the very list object the caller passed in; the
     * initializer and the constructor each create an empty list.
     */
    public List<TData> items = new ArrayList<TData>();
    private final Context appContext;
    // layoutInflate
    private final LayoutInflater inflater;

    public BaseRecyclerAdapter(@NonNull Context context){
        // getContext returns the application context, while the inflater uses the context that was
        // passed in.
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<TData>();
        notifyDataSetChanged();
    }

    protected Context getContext(){
        return appContext;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public void clearItems()
    {
        // No change notification is sent here, so callers must notify the adapter themselves.
        items.clear();
    }

    public void setItems(List<TData> newItems) {
        // A null list is ignored, which keeps the current items and skips the refresh.
        if (newItems != null) {
            items = newItems;
            notifyDataSetChanged();
        }
    }

    // 设置 列表项目 点击监听
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    // 设置 列表项目 长按监听
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Both listeners are optional; while one is unset, its dispatch methods do nothing, not even
     * log.
     */
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void dispatchItemClick(int position, View v) {
        if (clickListener != null) {
            // With 3 items, position 2 is forwarded, while position 3 only logs a warning.
            if (position < items.size()) {
                clickListener.onItemClick(position, v);
            }
            else {
                AppLogger.logWarning("Adapter", "pos_error");
            }
        }
    }

    /**
     * Selection mode hands the listeners the number of selected items instead of a position. It
     * may equal the item count, so it is not checked; a null view stands for a long click.
     */
    protected void dispatchCount(int count, View v) {
        if (v == null && longClickListener != null) {
            longClickListener.onItemLongClick(count);
        } else if (v != null && clickListener != null) {
            clickListener.onItemClick(count, v);
        }
    }

    public void dispatchItemLongClick(int position) {
        if (longClickListener != null) {
            if (position < items.size()) {
                longClickListener.onItemLongClick(position);
            } else  {
                AppLogger.logWarning("Adapter", "pos_error");
            }
        }
    }

}
