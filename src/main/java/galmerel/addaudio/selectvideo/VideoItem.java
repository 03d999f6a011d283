/*
 * Holds one video's display strings and locations: name, a formatted duration and size, the
 * content URI string used for thumbnails, and the file path passed on when the video is opened.
 */
package galmerel.addaudio.selectvideo;

import android.graphics.Bitmap;

public class VideoItem {
    public String duration;
    public String name;
    public String size;
    public String uri;
    public String path;

    /**
     * The bitmap argument is not stored.
     */
    public VideoItem(String name, String uri, String path, String duration, String size, Bitmap bitmap) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public String getUri() {
        return this.uri;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Returns the same file path as getPath.
     */
    public String getSong() {
        return this.path;
    }
}
