// Stand-in for the App Theme Engine library (no registry serves it): activities that name their own theme.
package com.afollestad.appthemeengine.customizers;

import android.support.annotation.StyleRes;

public interface ATEActivityThemeCustomizer {

    @StyleRes
    int getActivityTheme();
}
