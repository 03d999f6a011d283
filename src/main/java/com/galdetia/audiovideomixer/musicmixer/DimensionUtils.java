package com.galdetia.audiovideomixer.musicmixer;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the system's display metrics, for sizing dialogs without a context.
 */
public class DimensionUtils {

    public static int getScreenWidth() {
        // Whole-device metrics from the system, not those of any one window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDp() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Pixels divided by density, cut toward zero: 1080 px at density 2.75 gives 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int dpToPx(int dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
