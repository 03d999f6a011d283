/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members the app calls, showing and loading no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Requests nothing, unlike AdMob, which fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * No ad is shown, so the banner takes no room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
