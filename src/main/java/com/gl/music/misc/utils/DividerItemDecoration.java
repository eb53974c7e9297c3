/*
 * Draws a horizontal divider drawable under each visible RecyclerView child. The divider is
 * indented on the left by twice the given padding. The constructor picks a white or black divider
 * once, using the stored theme flags first and the isDarkMode argument second. onDraw then
 * positions that one drawable again for each child.
 */
package com.gl.music.misc.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gl.musicplayer.mp3player.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Only a field initializer; the constructor always overwrites it with its argument.
     */
    int padding = 75;
    private Drawable divider;

    public DividerItemDecoration(Context context, int padding, boolean isDarkMode) {

        this.padding = padding;
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // The stored theme wins: a dark or black theme always gives the white divider, and
        // isDarkMode only decides when the light theme is active. This relies on
        // SettingsStore.getInstance() having been called earlier, because peekInstance does not
        // create the store.
        if (SettingsStore.peekInstance().isDarkTheme() || SettingsStore.peekInstance().isBlackTheme()) {
            divider = ContextCompat.getDrawable(context, R.drawable.divider_white);
        } else {
            if (isDarkMode) {
                divider = ContextCompat.getDrawable(context, R.drawable.divider_white);
            } else {
                divider = ContextCompat.getDrawable(context, R.drawable.divider_black);
            }
        }

        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The left inset is doubled, so a padding of 75 starts the divider 150 px in from the
        // parent's left padding. It runs to the right padding edge.
        int left = parent.getPaddingLeft() + (2 * padding);
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider sits just below the child's bottom margin. Its height is the drawable's
            // intrinsic height, and the same Drawable gets new bounds before each draw.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
