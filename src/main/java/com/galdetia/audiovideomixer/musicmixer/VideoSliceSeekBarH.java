package com.galdetia.audiovideomixer.musicmixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The video range bar: an AudioSliceSeekBar whose two thumbs can both be dragged. A touch picks
 * the nearer thumb, 1 the left and 2 the right, and neither is dragged past the other.
 */
public class VideoSliceSeekBarH extends AudioSliceSeekBar {

    public VideoSliceSeekBarH(Context context) {
        super(context);
    }

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSliceSeekBarH(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showCurrentThumb(int progress) {
        showCurrentVideoThumb(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A blocked bar still consumes every touch, so nothing beneath it gets the event, but no
        // thumb moves.
        if (!sliceBlocked) {
            int x = (int) event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Left of the midpoint between the thumbs picks the left one, so thumbs that
                    // meet can still be pulled apart in either direction.
                    selectedThumb = (x - leftThumbX < rightThumbX - x) ? 1 : 2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectedThumb == 1) {
                        // Capped at the right thumb, so the left one can meet it and stop there.
                        leftThumbX = Math.min(x, rightThumbX);
                    } else if (selectedThumb == 2) {
                        // Held at or beyond the left thumb, so dragging below it leaves both at
                        // the same x.
                        rightThumbX = Math.max(x, leftThumbX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing deselects, so a MOVE with no new DOWN moves neither thumb.
                    selectedThumb = 0;
                    break;
            }
            // Runs on DOWN and UP too, so the bar clamps and reports even when no thumb moved.
            clampAndNotify();
        }
        // Always true, so the bar keeps receiving the rest of each gesture.
        return true;
    }
}
