/*
 * Picks which child a linear RecyclerView should settle on after a fling or drag, and how far to
 * scroll to reach it. findSnapView keeps the first visible item when at least half of it shows and
 * otherwise takes the item after it. It returns null once the last item is fully visible, so
 * nothing snaps at the end of the list. calculateDistanceToFinalSnap then lines the chosen view's
 * leading edge up with the padded start of the list, using orientation helpers that are built
 * lazily and reused.
 */
package com.gl.music.misc.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterSnapHelper extends LinearSnapHelper {

    /**
     * Each helper is created on the first request by its getter below and reused afterwards,
     * wrapping the layout manager passed on that first request.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public CenterSnapHelper() {
        super();
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws
            IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Only an axis the layout manager can scroll gets a distance; the other entry stays 0 so
        // the list does not move that way.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = getDistanceFromStart(targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = getDistanceFromStart(targetView,
                    getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // A manager that cannot scroll horizontally is handled as vertical.
            if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else {
            return super.findSnapView(layoutManager);
        }
    }

    /**
     * Positive when the view's leading edge is past the padded start: with padding 16 and a
     * decorated start of 116 the result is 100, a forward scroll of 100 pixels.
     */
    private int getDistanceFromStart(View v, OrientationHelper orientationHelper) {
        return orientationHelper.getDecoratedStart(v) - orientationHelper.getStartAfterPadding();
    }

    private View findCenterView(
            RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((
                    LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            boolean isLastItemVisible =
                    ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() ==
                            layoutManager.getItemCount() - 1;

            // No snap target when nothing is laid out, or when the last item already fits
            // entirely, which lets the list rest at its end.
            if (firstChild == RecyclerView.NO_POSITION || isLastItemVisible) {
                return null;
            }

            View child = layoutManager.findViewByPosition(firstChild);
            // Keeps the first item if at least half its decorated size is still on screen: an item
            // 200 tall with its end at 120 stays (120 >= 100), while one with its end at 80 gives
            // way to the next position.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                    && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() ==
                        layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        } else {
            return super.findSnapView(layoutManager);
        }
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
