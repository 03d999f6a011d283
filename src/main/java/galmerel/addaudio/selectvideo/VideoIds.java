/*
 * Builds the MediaStore id string that SelectVideo appends to the video content URI;
 * getColumnIndexOrThrow throws if the cursor has no _id column.
 */
package galmerel.addaudio.selectvideo;

import android.database.Cursor;

public class VideoIds {

    public static String getVideoId(Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }
}
