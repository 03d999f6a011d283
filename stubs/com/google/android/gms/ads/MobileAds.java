/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members the app calls, showing and loading no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    /**
     * The listener is never called here; AdMob calls it once setup ends.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
