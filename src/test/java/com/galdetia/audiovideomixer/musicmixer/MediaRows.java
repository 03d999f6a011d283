/*
 * Prepares the media provider and AsyncTask handling a test needs, then inserts MediaStore rows
 * describing files the test created, so screens that query the store list them.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Registers the media provider stand-in for a test, runs the screens' list tasks in place, and
 * puts rows in it for files the test made.
 */
class MediaRows {

    static void register() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTask work then runs on the calling thread, so a list load finishes within setup and
        // the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Uri add(Uri table, File file, String mimeType, long durationMs, long taken, long albumId) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("duration", durationMs);
        // date_added is stored in seconds and datetaken in milliseconds: taken 2000 gives
        // date_added 2.
        values.put("date_added", taken / 1000);
        values.put("datetaken", taken);
        values.put("album_id", albumId);
        values.put("mime_type", mimeType);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    static Uri addVideo(File file, long durationMs, long taken) {
        // Every video row gets album 0 and the Matroska mime type, whatever the file holds.
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/x-matroska", durationMs, taken, 0);
    }
}
