package com.galdetia.audiovideomixer.musicmixer;

/**
 * A named span from start to end. getLength is end minus start: start 200 and end 500 give 300.
 * Both default to 0, and nothing keeps end at or after start.
 */
public class Segment {

    private int start = 0;
    private int end = 0;
    private String name;

    public Segment() {

    }

    public int getLength() {
        return end - start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStart() {
        return start;
    }
}
