package com.gl.music.misc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose bottom edge (or top edge with clip-top) is cut at an angle. The angle,
 * clip-top and direction come from DiagonalLayoutAttributes; a layout that is not clipped draws
 * as a plain rectangle.
 */
public class DiagonalLayout extends FrameLayout {

    private final DiagonalLayoutAttributes attributes;
    private final Path clip = new Path();

    public DiagonalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = new DiagonalLayoutAttributes(context, attrs);
    }

    public DiagonalLayoutAttributes getAttributes() {
        return attributes;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (attributes.isNotClipped()) {
            super.dispatchDraw(canvas);
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float drop = (float) (width * Math.tan(Math.toRadians(attributes.getAngle())));
        // The side that is cut short: the right one going forward, the left one reversed.
        float left = attributes.isForward() ? 0 : drop;
        float right = attributes.isForward() ? drop : 0;
        clip.reset();
        if (attributes.isClipTop()) {
            clip.moveTo(0, left);
            clip.lineTo(width, right);
            clip.lineTo(width, height);
            clip.lineTo(0, height);
        } else {
            clip.moveTo(0, 0);
            clip.lineTo(width, 0);
            clip.lineTo(width, height - right);
            clip.lineTo(0, height - left);
        }
        clip.close();
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
