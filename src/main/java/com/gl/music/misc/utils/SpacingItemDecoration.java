/*
 * Gives every RecyclerView item the same inset on all four sides. The inset is the pixel padding
 * passed to the constructor.
 */
package com.gl.music.misc.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    public SpacingItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);


            // Overwrites the offsets set by super on every side. Two neighbouring items therefore
            // end up 2 × padding apart; for example, a padding of 16 gives 32 px.
            outRect.set(padding,
                    padding,
                    padding,
                    padding);

    }

}
