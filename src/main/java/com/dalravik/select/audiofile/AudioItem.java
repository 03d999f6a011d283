package com.dalravik.select.audiofile;

import android.net.Uri;

/**
 * One audio track of the MediaStore list. Duration and size are kept as preformatted display
 * strings; the selected flag is accepted but not stored.
 */
public class AudioItem {
    private String title;
    private String path;
    /**
     * Duration and size arrive as display text, so callers get no numbers to sort or add up.
     */
    private String duration;
    private String size;
    private int id;
    private long albumId;
    private Uri uri;

    /**
     * Every argument is stored as given, and none is checked for null.
     */
    public AudioItem(String title, String path, String duration, String size, int id, boolean selected, long albumId, Uri uri) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.id = id;
        this.albumId = albumId;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public int getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public Uri getUri() {
        return uri;
    }
}
