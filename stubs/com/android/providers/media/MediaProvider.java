/*
 * Stand-in for the host's media provider (authority "media"), which Robolectric does not have:
 * video and audio tables in SQLite with the MediaStore columns that the app's queries use. The
 * tests and the start register it; it answers only from the rows put in it.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class MediaProvider extends ContentProvider {
    /**
     * A null database name in the helper below gives an in-memory database, so rows last only as
     * long as this provider instance, whereas the platform media provider keeps its data in a
     * file.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " _size INTEGER, duration INTEGER, date_added INTEGER, datetaken INTEGER,"
            + " album TEXT, album_id INTEGER, mime_type TEXT)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video " + COLUMNS);
                db.execSQL("CREATE TABLE audio " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * content://media/external/video/media[/id] and content://media/external/audio/media[/id].
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2))
                || !("video".equals(segments.get(1)) || "audio".equals(segments.get(1)))) {
            // Only video and audio media paths are served, with any volume segment accepted; the
            // platform provider also serves images, files and other tables, while this stub throws
            // for them.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(1);
    }

    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() < 4 ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() < 4 ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /**
     * A table's type for a table, the row's mime_type for a row.
     */
    @Override
    public String getType(Uri uri) {
        if (uri.getPathSegments().size() < 4) {
            return "vnd.android.cursor.dir/" + table(uri);
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
