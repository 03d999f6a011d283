/*
 * Splash screen that sets the ad request configuration, keeps the screen on, and after a fixed
 * delay starts HomeAct and finishes itself. Pressing back during the splash ends the whole process
 * instead.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AudioLuncher extends Activity {
    /**
     * Delay before HomeAct starts, in milliseconds, which is 2.2 seconds.
     */
    private static int splashDelay = 2200;
    /**
     * Created on the main thread along with the activity, so posted runnables run on the UI thread
     * and can be removed in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        finish();
        // System.exit(0) ends the process, so the pending start of HomeAct never runs.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The configuration is global to MobileAds, so it applies to every ad request made after
        // this point.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(
                                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // Keep the screen on while the splash is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing right after startActivity removes the splash from the back stack, so
                // back from HomeAct does not return here.
                Intent i = new Intent(AudioLuncher.this, HomeAct.class);
                AudioLuncher.this.startActivity(i);
                AudioLuncher.this.finish();
            }
        }, splashDelay);
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before its delay, e.g. on rotation, does not start HomeAct; a new
        // instance posts its own start.
        handler.removeCallbacksAndMessages(null);
        System.gc();
        // The flag is cleared here and in onStop so keeping the screen on does not outlive the
        // splash.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
