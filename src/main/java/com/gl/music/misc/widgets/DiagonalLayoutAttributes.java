/*
 * Reads the DiagonalLayout styled attributes from XML once, at construction, into plain fields
 * that the getters expose. The direction attribute is a bit set, and translation is never read
 * from XML; it is set only through its setter.
 */
package com.gl.music.misc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.gl.musicplayer.mp3player.R;

public class DiagonalLayoutAttributes {
    private float angle = 15;
    private boolean reversed = false;
    private boolean clipped = false;
    private float translation;
    private boolean clipTop;

    DiagonalLayoutAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiagonalLayout, 0, 0);
        // If the attribute is absent, this resets angle to 0, replacing the field's initial 15.
        angle = typedArray.getInt(R.styleable.DiagonalLayout_diagonal_angle, 0);

        int clipDirection = typedArray.getInt(R.styleable.DiagonalLayout_diagonal_direction, 0);
        // Flag 2 marks reversed and flag 8 marks clipped; e.g. a direction of 10 (8|2) sets both,
        // and 0 sets neither.
        reversed = (clipDirection & 2) == 2;
        clipped = (clipDirection & 8) == 8;

        clipTop = typedArray.getBoolean(R.styleable.DiagonalLayout_diagonal_clipTop, false);

        // Returns the TypedArray to the pool; no reads may follow this call.
        typedArray.recycle();
    }

    public float getTranslation() {
        return translation;
    }

    public void setTranslation(float translation) {
        this.translation = translation;
    }

    public boolean isForward() {
        return !reversed;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isClipTop() {
        return clipTop;
    }

    public boolean isNotClipped() {
        return !clipped;
    }
}
