/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members the app calls, showing and loading no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Never true here, unlike AdMob once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
