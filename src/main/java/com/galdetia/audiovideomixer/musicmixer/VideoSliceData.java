package com.galdetia.audiovideomixer.musicmixer;

/**
 * The video slice from start to end, named by the video's path. getDuration is end minus start:
 * start 200 and end 500 give 300.
 * Both default to 0, and nothing keeps end at or after start.
 */
public class VideoSliceData {

    private int start = 0;
    private int end = 0;
    /**
     * Null until setVideoPath is called.
     */
    private String videoPath;

    public VideoSliceData() {

    }

    public int getDuration() {
        return end - start;
    }

    /**
     * Start and end are stored as given; setting one never moves the other.
     */
    public void setStartTime(int start) {
        this.start = start;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setEndTime(int end) {
        this.end = end;
    }

    public int getStartTime() {
        return start;
    }
}
