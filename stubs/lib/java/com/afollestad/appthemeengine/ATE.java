// Stand-in for the App Theme Engine library (no registry serves it): applies stored colours to an activity.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public final class ATE {

    private ATE() {
    }

    /** Colours the status bar (darker primary) and the support action bar (primary) for the key. */
    public static void postApply(Activity activity, String key) {
        if (activity == null) {
            return;
        }
        int primary = Config.primaryColor(activity, key);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(darker(primary));
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(new ColorDrawable(primary));
            }
        }
    }

    /** Returns an editor for the colours of the key. */
    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
