/*
 * Checks each start screen on its own: the terms text and accepting it, the skip to the splash for
 * a returning user, the two permission results, and the splash's timed hand-off and its cancelling
 * on destroy. Every test reads the next started intent from the shadow instead of building that
 * activity, so only the screen under test is ever created.
 */
package com.galdetia.audiovideomixer.musicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 1 to 3: the terms screen, the storage permission screen and the splash, started as the
 * manifest joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Robolectric resets the application between tests, so preferences and granted permissions set
     * in one test do not reach another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passing the manifest's launcher intent gives the activity the same intent as a real launch;
     * setup runs create, start and resume.
     */
    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(GalmeRel.class, launcher).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call gives the next one,
     * and a screen that started nothing makes this throw NullPointerException.
     */
    private static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingTheTermsStoresThemAndAsksForStorage() throws Exception {
        Activity terms = launch();
        assertEquals(GalmeRel.class, terms.getClass());
        Spanned text = (Spanned) ((TextView) terms.findViewById(R.id.txt_privacy)).getText();
        // Exactly two clickable spans are expected, in text order: the first covers "Terms of
        // Service" and the second "Privacy Policy".
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals("Terms of Service", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        terms.findViewById(R.id.ad_privacy).performClick();

        // The default of true makes a missing key read as not yet accepted, so this passes only if
        // the click stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstprivacy", true));
        assertEquals(MixerPermission.class, nextStarted(terms));
        // The terms screen must finish itself, or Back would return to it from the permission
        // screen.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void acceptedTermsWithStorageHeldSkipToTheSplash() throws Exception {
        // Seeds a returning user who has accepted the terms and holds both storage permissions; in
        // that case launching passes straight to the splash and skips the permission screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstprivacy", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity terms = launch();

        assertEquals(AudioLuncher.class, nextStarted(terms));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void allowingStorageGoesOnToTheSplash() throws Exception {
        MixerPermission permission = Robolectric.setupActivity(MixerPermission.class);
        permission.findViewById(R.id.ad_allow).performClick();

        // The code is checked so that the result delivered by hand below matches the request the
        // screen made.
        assertEquals(28, shadowOf(permission).getLastRequestedPermission().requestCode);
        permission.onRequestPermissionsResult(28, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(AudioLuncher.class, nextStarted(permission));
        assertTrue(permission.isFinishing());
    }

    @Test
    public void refusedStorageShowsTheMessageAndDenyCloses() {
        MixerPermission permission = Robolectric.setupActivity(MixerPermission.class);
        // A single denied permission is enough to take the refusal path.
        permission.onRequestPermissionsResult(28, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.msg_permission), ShadowToast.getTextOfLatestToast());
        // On refusal no screen is started; the activity only shows the message and finishes.
        assertNull(shadowOf(permission).getNextStartedActivity());
        assertTrue(permission.isFinishing());

        // A fresh instance tests the deny button, because the first one is already finishing.
        MixerPermission again = Robolectric.setupActivity(MixerPermission.class);
        again.findViewById(R.id.ad_deny).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashStartsHomeAfterItsDelay() throws Exception {
        AudioLuncher splash = Robolectric.setupActivity(AudioLuncher.class);
        assertTrue(((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)
                instanceof android.widget.FrameLayout);

        // idleFor runs only tasks due within the span: nothing has started at 2100 ms, and home
        // has started by 2200 ms, so the delay lies in (2100, 2200] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(HomeAct.class, nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashClosedBeforeItsDelayLeavesNothingQueued() {
        ActivityController<AudioLuncher> splash = Robolectric.buildActivity(AudioLuncher.class).setup();
        // The splash is destroyed well inside its delay, so the test shows whether destroying it
        // removes its queued start.
        splash.pause().stop().destroy();

        // 3000 ms passes the 2200 ms bound, so a start still queued would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Duration.ZERO here means the main looper has no pending task left, so the delayed start
        // was removed and not just postponed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
