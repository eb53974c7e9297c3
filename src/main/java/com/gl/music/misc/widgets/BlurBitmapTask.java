/*
 * Blurs a bitmap with RenderScript's intrinsic blur off the UI thread and shows the result in an
 * ImageView on the UI thread. The constructor creates the RenderScript context, blur builds the
 * script and its two allocations, and showBlurred displays the drawable and then destroys all four
 * objects. If the bitmap returned by scaleBitmap is null or has no config, blur returns a fallback
 * drawable and no script or allocations are created.
 */
package com.gl.music.misc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import com.apptutti.script.R;
import com.gl.music.misc.utils.ArtworkLoader;

public class BlurBitmapTask extends AsyncTask {

    private int radius;
    private Context context;
    private ImageView targetView;
    private Bitmap sourceBitmap, blurredBitmap;
    private BitmapDrawable blurredDrawable;
    private RenderScript renderScript = null;
    private Allocation inputAllocation = null, outputAllocation = null;
    private ScriptIntrinsicBlur blurScript = null;

    /**
     * The RenderScript context is created here on the calling thread and is released in
     * showBlurred only when a non-null drawable arrives.
     */
    public BlurBitmapTask(Context context, int radius, Bitmap sourceBitmap, ImageView targetView, int dimColor){
        this.context = context;
        this.radius = radius;
        this.sourceBitmap = sourceBitmap;
        this.targetView = targetView;
        this.renderScript = RenderScript.create(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return blur();
    }

    @Override
    protected void onPostExecute(Object drawable) {
        showBlurred((Drawable)drawable);
    }

    protected Drawable blur(Drawable... params) {
        // copyTo later writes the blurred pixels back into this same bitmap, so the returned
        // drawable wraps this bitmap.
        blurredBitmap = ArtworkLoader.scaleBitmap(sourceBitmap, sourceBitmap.getWidth());
        if (blurredBitmap == null || blurredBitmap.getConfig() == null)
            return ContextCompat.getDrawable(context, R.drawable.ic_album_fallback);
        else {
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The output allocation copies the input's type, so both have the same size and
            // element, which lets forEach and copyTo line up pixel for pixel.
            inputAllocation = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            // ScriptIntrinsicBlur only accepts a radius greater than 0 and at most 25, and it
            // rejects values outside that range; radius is passed through without a check.
            blurScript.setRadius(radius);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(blurredBitmap);
            blurredDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);
            return blurredDrawable;
        }
    }

    protected void showBlurred(Drawable d){
        super.onPostExecute(d);
        if (d != null) {
            targetView.setImageDrawable(d);
            // Thrown errors during cleanup are swallowed, so the drawable stays set even if a
            // destroy call fails.
            try {
                if (renderScript != null) {
                    renderScript.destroy();
                }
                if (inputAllocation != null) {
                    inputAllocation.destroy();
                }
                if (outputAllocation != null) {
                    outputAllocation.destroy();
                }
                if (blurScript != null) {
                    blurScript.destroy();
                }
            } catch (Throwable t) {
            }
        }
    }
}
