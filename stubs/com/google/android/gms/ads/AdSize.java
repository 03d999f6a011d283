/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members the app calls, showing and loading no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Keeps only the width; AdMob's AdSize also works out a height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
