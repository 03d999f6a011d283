/*
 * Covers HomeAct's list of the app's own output videos and the screens reached from it: row
 * playback, the row menu's delete and share, the options menu, the back-press rate dialog, the
 * settings screen, the player and the ad slots. Files are written under the AudioVideoMixer folder
 * of external storage and registered as media rows, and dialogs, popups and started activities are
 * read back through Robolectric shadows.
 */
package com.galdetia.audiovideomixer.musicmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalravik.select.audiofile.SelectAudio;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import galmerel.addaudio.selectvideo.SelectVideo;
import popup.ActionItem;
import popup.ActionPopup;

/**
 * Jobs 4 to 7, 12 and 13: the "My videos" list of HomeAct with its row menu, options menu and
 * exit dialog, the settings screen, the player and the ad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    private File folder;

    @Before
    public void setUp() {
        MediaRows.register();
        // The folder each test fills; a video outside it, as in the Camera folder below, must not
        // be listed.
        folder = new File(Environment.getExternalStorageDirectory(), "AudioVideoMixer");
        folder.mkdirs();
    }

    /**
     * Writes the given count of zero bytes, so file.length and the size label have known values;
     * makes the directory too.
     */
    private File makeFile(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private HomeAct openHome() {
        HomeAct home = Robolectric.setupActivity(HomeAct.class);
        // Lets the list load posted during setup reach the adapter before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheAppFolderNewestFirstAndPlaysARow() throws Exception {
        File older = makeFile(folder, "older.mkv", 1500000);
        File newer = makeFile(folder, "newer.mkv", 999);
        MediaRows.addVideo(older, 125000, 1000);
        // Newer is taken at 2000 and older at 1000, so newer is row 0. 3725000 ms is 62 min 5 s,
        // shown as 62:05 with no hours, and 125000 ms shows as 02:05.
        MediaRows.addVideo(newer, 3725000, 2000);
        MediaRows.addVideo(makeFile(new File(folder.getParentFile(), "Camera"), "other.mp4", 10), 1000, 3000);

        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        HomeAct home = openHome();
        ListView list = home.findViewById(R.id.listview);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newer.mkv", text(list, 0, R.id.tv_videoName));
        assertEquals("Time : 62:05", text(list, 0, R.id.fileduration));
        // 999 bytes stays in bytes, while 1500000 shows as 1.5 MB, so sizes step by 1000; in steps
        // of 1024 it would be about 1.43.
        assertEquals("Size : 999 B", text(list, 0, R.id.filesize));
        assertEquals("older.mkv", text(list, 1, R.id.tv_videoName));
        assertEquals("Time : 02:05", text(list, 1, R.id.fileduration));
        assertEquals("Size : 1.5 MB", text(list, 1, R.id.filesize));

        ImageView thumbnail = list.getChildAt(1).findViewById(R.id.img_thumbnail);
        // The thumbnail arrives after the row; up to 100 rounds of 50 ms let it load, and the 300
        // px bitmap comes back 150 px wide.
        for (int wait = 0; wait < 100 && !(thumbnail.getDrawable() instanceof BitmapDrawable); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(150, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // A row click plays that row's file; the select button opens SelectVideo.
        list.getChildAt(1).performClick();
        Intent play = nextStarted(home);
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), play.getStringExtra("song"));

        home.findViewById(R.id.imbgtn_select).performClick();
        assertEquals(SelectVideo.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void reloadsThatOverlapListEachVideoOnce() throws Exception {
        MediaRows.addVideo(makeFile(folder, "kept.mkv", 10), 1000, 1000);
        ActivityController<HomeAct> controller = Robolectric.buildActivity(HomeAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.listview);
        // AsyncTask work is now held instead of run, so two pause and resume rounds queue two
        // loads that both run after the second resume; the single row expected shows one load does
        // not add to the rows of another.
        List<Runnable> reload = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reload::add);

        controller.pause().resume();
        controller.pause().resume();
        reload.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyFolderListsNothing() {
        HomeAct home = openHome();
        assertEquals(0, ((ListView) home.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void playerPlaysTheGivenFile() throws Exception {
        File video = makeFile(folder, "clip.mkv", 10);
        // The player must take its path from "song" and be started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("song", video.getAbsolutePath());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();

        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(video.getAbsolutePath(), view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }

    /**
     * Opens a row's options popup and returns its item container, which must hold two items: 0
     * delete, 1 share.
     */
    private ViewGroup openRowMenu(HomeAct home, int row) {
        ListView list = home.findViewById(R.id.listview);
        list.getChildAt(row).findViewById(R.id.imgbtn_options).performClick();
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tracks);
        assertEquals(2, menu.getChildCount());
        return menu;
    }

    /**
     * Counts rows at a URI; for a single-row URI it is 1 while the row exists and 0 after delete.
     */
    private static int countRows(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void deleteRemovesTheFileItsRowAndTheListEntry() throws Exception {
        File video = makeFile(folder, "gone.mkv", 10);
        // Gone is taken at 2000, after kept, so it is row 0 in the newest-first list; confirming
        // deletes the file, its media row and its list entry.
        Uri uri = MediaRows.addVideo(video, 1000, 2000);
        File kept = makeFile(folder, "kept.mkv", 10);
        MediaRows.addVideo(kept, 1000, 1000);
        HomeAct home = openHome();

        openRowMenu(home, 0).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(video.exists());
        assertEquals(0, countRows(uri));
        ListView list = home.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        assertEquals(kept.getAbsolutePath(), nextStarted(home).getStringExtra("song"));
    }

    @Test
    public void deleteOfAFileAlreadyGoneLeavesTheRow() throws Exception {
        File video = makeFile(folder, "lost.mkv", 10);
        Uri uri = MediaRows.addVideo(video, 1000, 1000);
        HomeAct home = openHome();
        // The file is removed behind the list; the test expects delete to keep both the media row
        // and the list entry when the file is already missing.
        video.delete();

        openRowMenu(home, 0).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(1, countRows(uri));
        assertEquals(1, ((ListView) home.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void shareSendsTheContentUri() throws Exception {
        Uri uri = MediaRows.addVideo(makeFile(folder, "shared.mkv", 10), 1000, 1000);
        HomeAct home = openHome();

        // Item 1 shares through a chooser whose send intent carries the content URI returned by
        // the insert, not the file path.
        openRowMenu(home, 0).getChildAt(1).performClick();

        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aHorizontalPopupHoldsItsItems() {
        HomeAct home = openHome();
        // Two items added give three children in the container, with the last item's title at
        // index 2.
        ActionPopup popup = new ActionPopup(home, 0);
        popup.addItem(new ActionItem(2, "Delete", null));
        popup.addItem(new ActionItem(3, "Share", null));
        popup.showAtView(home.findViewById(R.id.imbgtn_select));

        ViewGroup tracks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tracks);
        assertEquals(3, tracks.getChildCount());
        assertEquals("Share", ((TextView) tracks.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void rateUsWithNoStoreAppLeavesTheScreensOpen() {
        // Robolectric then throws when a started intent resolves to no activity, as with no store
        // app installed; rate us from the menu, the exit dialog and the settings dialog must all
        // survive that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeAct home = openHome();
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.action_rateus)));
        // With no count stored, back shows the rate dialog, and its save button must close it.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tvSave).performClick();
        assertFalse(exit.isShowing());

        ApplicationSettings settings = Robolectric.setupActivity(ApplicationSettings.class);
        settings.findViewById(R.id.txt_rateus).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.tvSave).performClick();
        assertFalse(rate.isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void optionsMenuOpensSettingsAndTheStore() {
        HomeAct home = openHome();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(ApplicationSettings.class.getName(), nextStarted(home).getComponent().getClassName());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_rateus));
        // Rate us opens the store page for this app's package.
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), nextStarted(home).getData());
    }

    @Test
    public void backShowsTheRateDialogOnTheFirstOfEveryThreePresses() {
        // The count in MyPrefs under "isexit" steps 0, 1, 2 and back to 0 on each press and
        // persists across the three activities; only a press at 0 shows the dialog, whose cancel
        // finishes the activity, while presses at 1 and 2 finish at once.
        int[] expectedNext = {1, 2, 0};
        for (int isexit = 0; isexit < 3; isexit++) {
            ActivityController<HomeAct> controller = Robolectric.buildActivity(HomeAct.class).setup();
            HomeAct home = controller.get();
            // Cleared so getLatestDialog sees only a dialog from this press, not one from an
            // earlier round.
            ShadowDialog.reset();
            home.onBackPressed();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(isexit == 0, dialog != null && dialog.isShowing());
            assertEquals(isexit != 0, home.isFinishing());
            assertEquals(expectedNext[isexit], home.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("isexit", -1));
            if (isexit == 0) {
                dialog.findViewById(R.id.tvCancel).performClick();
                assertTrue(home.isFinishing());
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void settingsShowsThePathAndRatesUs() {
        ApplicationSettings settings = Robolectric.setupActivity(ApplicationSettings.class);

        // The path shown is the external storage root plus /AudioVideoMixer, the folder the list
        // reads.
        assertEquals("App Settings", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Path :- " + Environment.getExternalStorageDirectory().getPath() + "/AudioVideoMixer",
                ((TextView) settings.findViewById(R.id.txt_path)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.chkAndroid)).isChecked());

        // Save in the rate dialog opens the store page and closes it; cancel only closes it and
        // starts nothing; back finishes the screen.
        settings.findViewById(R.id.txt_rateus).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.tvSave).performClick();
        assertEquals(Uri.parse("market://details?id=" + settings.getPackageName()), nextStarted(settings).getData());
        assertFalse(rate.isShowing());

        settings.findViewById(R.id.txt_rateus).performClick();
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.tvCancel).performClick();
        assertFalse(later.isShowing());
        assertNull(nextStarted(settings));

        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void screensWithAdsOpenWithTheStandIn() {
        // Each of these screens must put an AdView first in its fl_adplaceholder frame.
        Class<?>[] screens = {HomeAct.class, SelectVideo.class, SelectAudio.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
            ViewGroup placeholder = activity.findViewById(R.id.fl_adplaceholder);
            assertTrue(placeholder.getChildAt(0) instanceof AdView);
        }
    }
}
