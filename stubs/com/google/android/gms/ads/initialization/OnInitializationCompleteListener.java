/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members the app calls, showing and loading no ads.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
