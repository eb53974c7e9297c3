// Stand-in for the App Theme Engine library (no registry serves it): per-key colours kept in SharedPreferences.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    private static final String PREFS = "ate_colors";
    private static final int DEFAULT_DARK_PRIMARY = 0xFF263238;
    private static final int DEFAULT_PRIMARY = 0xFF3F51B5;
    private static final int DEFAULT_ACCENT = 0xFFFF4081;

    private final Context context;
    private final String key;
    private Integer stagedPrimary;
    private Integer stagedAccent;

    Config(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public Config primaryColor(int color) {
        stagedPrimary = color;
        return this;
    }

    public Config accentColor(int color) {
        stagedAccent = color;
        return this;
    }

    /** Writes the staged colours. */
    public void commit() {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (stagedPrimary != null) {
            editor.putInt(key + ".primary", stagedPrimary);
        }
        if (stagedAccent != null) {
            editor.putInt(key + ".accent", stagedAccent);
        }
        editor.commit();
        stagedPrimary = null;
        stagedAccent = null;
    }

    public static int primaryColor(Context context, String key) {
        int def = ("dark_theme".equals(key) || "black_theme".equals(key)) ? DEFAULT_DARK_PRIMARY : DEFAULT_PRIMARY;
        return prefs(context).getInt(key + ".primary", def);
    }

    public static int accentColor(Context context, String key) {
        return prefs(context).getInt(key + ".accent", DEFAULT_ACCENT);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
