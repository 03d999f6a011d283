package com.galdetia.audiovideomixer.musicmixer;

/**
 * The audio chosen in SelectAudio, read by AudioVideoMix when it resumes: state 1 once a track is
 * chosen, 0 when there is none.
 */
public class SelectedAudio {
    /**
     * Static fields, so the choice outlives both screens but only while the process lives.
     */
    public static int state = 0;
    public static String name = "";
    public static String path = "";
}
