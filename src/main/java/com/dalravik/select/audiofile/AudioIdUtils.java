/*
 * Reads the MediaStore audio _ID column of the cursor's current row and returns it as a decimal
 * string.
 */
package com.dalravik.select.audiofile;

import android.database.Cursor;
import android.provider.MediaStore;

public class AudioIdUtils {

    public static String formatId(Cursor cursor) {

        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    }
}
