/*
 * Drives the app from its launcher intent to the home screen in one Robolectric run. `open` builds
 * each screen from the intent that the previous screen started, settles the main looper, draws the
 * window to a PNG and returns the activity for the next step. Each step therefore needs the screen
 * before it to have started exactly one activity, and the screens must run in the manifest's
 * order.
 */
package com.galdetia.audiovideomixer.musicmixer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: resolves the manifest's launcher activity and goes on as a user does, accepting
 * the terms, allowing storage and waiting out the splash until HomeAct shows. Each screen is saved
 * as a PNG under target/screens. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTask work then runs inline on the calling thread, so background tasks finish before
        // the next step, with no executor to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Activity terms = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "1-terms");
        terms.findViewById(R.id.ad_privacy).performClick();

        Activity permission = open(shadowOf(terms).getNextStartedActivity(), "2-permission");
        permission.findViewById(R.id.ad_allow).performClick();
        // Robolectric does not answer a permission request itself, so the grant is made on the
        // application and the result is delivered by hand with code 28, the code the screen asks
        // with (StartScreensTest asserts it).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission.onRequestPermissionsResult(28, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Activity splash = open(shadowOf(permission).getNextStartedActivity(), "3-splash");
        // StartScreensTest finds that the splash starts home after more than 2100 ms and no later
        // than 2200 ms, so 2200 ms is the least wait that works.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));

        open(shadowOf(splash).getNextStartedActivity(), "4-home");
    }

    private static Activity open(Intent intent, String name) throws Exception {
        // The intent must name an explicit component; a null intent, which occurs when the
        // previous screen started nothing, throws NullPointerException here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during create and resume, so what they change is drawn in the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing " + type.getSimpleName());
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was laid out at width or height zero; the NATIVE
        // graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }
}
