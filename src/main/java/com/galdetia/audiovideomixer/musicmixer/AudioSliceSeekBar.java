/*
 * Draws a horizontal range selector on an image view. It shows a track between padded ends, two
 * thumb positions in pixels that mark the selected range, and an optional marker for the current
 * playback position. Touch drags move the left thumb, while setters move either thumb in progress
 * units from 0 to maxValue. Every touch event and setter ends in clampAndNotify, which keeps the
 * thumbs inside the track, converts pixels back to progress and reports both values to the
 * listener. Positions depend on the view's size, so initPositions runs when window focus changes
 * and when a thumb bitmap is replaced.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AudioSliceSeekBar extends ImageView {

    /**
     * Field initializers run after the superclass constructor, so getResources() is already usable
     * here.
     */
    private Bitmap sliceThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.seekbar_cutter1);
    private Bitmap currentThumb = BitmapFactory.decodeResource(getResources(), R.mipmap.pro);

    /**
     * Thumb centres in pixels from the view's left edge; 0 for either thumb means it is not yet
     * positioned, and initPositions then resets both.
     */
    int leftThumbX;
    int rightThumbX;
    private int currentThumbX;

    private int sliceY;
    private int currentThumbY;

    /**
     * Derived from the thumb pixels by updateProgressFromX, in the range 0 to maxValue.
     */
    private int leftProgress;
    private int rightProgress;

    private int lineTop;
    private int lineBottom;

    private int thumbHalfWidth;
    private int currentThumbHalfWidth;

    private Paint progressPaint;
    private Paint bitmapPaint;

    private OnRangeChangeListener seekBarListener;

    /**
     * Minimum gap in progress units, enforced only by setLeftProgress and setRightProgress; touch
     * drags do not check it.
     */
    private int minDiff = 15;

    /**
     * When true, touches are ignored and the slice thumb is not drawn.
     */
    boolean sliceBlocked;
    private boolean showCurrentThumb;

    private int progressColor = getResources().getColor(R.color.primary_color);
    private int secondaryColor = getResources().getColor(R.color.seekbar_empty);
    /**
     * Half the track thickness: the track spans the centre line plus and minus this value, so 2
     * gives 4 pixels.
     */
    private int progressHeight = 2;
    private int thumbPadding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
    private int maxValue = 100;
    /**
     * On drag, 1 moves the left thumb, 2 moves the right thumb and 0 moves neither.
     */
    int selectedThumb;

    public AudioSliceSeekBar(Context context) {
        super(context);
        progressPaint = new Paint();
        bitmapPaint = new Paint();
    }

    public AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        bitmapPaint = new Paint();
    }

    public AudioSliceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressPaint = new Paint();
        bitmapPaint = new Paint();
    }

    /**
     * Maps progress to pixels across the padded track; with width 1000, padding 20 and maxValue
     * 100 there are 9.6 px per unit, so 50 maps to 20 + 480 = 500.
     */
    private int valueToX(int value) {
        double res = (getWidth() - thumbPadding * 2.0) / maxValue;
        return (thumbPadding + (int) (res * value));
    }

    /**
     * Inverse of valueToX using integer division, so results truncate; with the figures above, x
     * 500 gives 100 * 480 / 960 = 50. It needs a laid-out width greater than twice the padding,
     * otherwise the divisor is zero or negative.
     */
    private void updateProgressFromX() {
        leftProgress = (maxValue * (leftThumbX - thumbPadding)) / (getWidth() - (thumbPadding * 2));
        rightProgress = (maxValue * (rightThumbX - thumbPadding)) / (getWidth() - (thumbPadding * 2));
    }

    /**
     * Recomputes vertical positions from the current height and bitmap sizes. The thumbs are reset
     * to the track ends only while either is still 0, so later calls keep the user's selection.
     */
    private void initPositions() {
        // A thumb taller than the view raises the height in the layout params, but the centring
        // below still uses the current height.
        if (sliceThumb.getHeight() > getHeight()) {
            getLayoutParams().height = sliceThumb.getHeight();
        }
        sliceY = getHeight() / 2 - sliceThumb.getHeight() / 2;
        currentThumbY = getHeight() / 2 - currentThumb.getHeight() / 2;
        thumbHalfWidth = sliceThumb.getWidth() / 2;
        currentThumbHalfWidth = currentThumb.getWidth() / 2;

        if (leftThumbX == 0 || rightThumbX == 0) {
            leftThumbX = thumbPadding;
            rightThumbX = getWidth() - thumbPadding;
        }

        lineTop = getHeight() / 2 - progressHeight;
        lineBottom = getHeight() / 2 + progressHeight;

        invalidate();
    }

    /**
     * Keeps both thumbs inside the padded track, recomputes progress, then reports it to the
     * listener if one is set.
     */
    void clampAndNotify() {
        if (leftThumbX < thumbPadding) {
            leftThumbX = thumbPadding;
        }
        if (rightThumbX < thumbPadding) {
            rightThumbX = thumbPadding;
        }
        if (leftThumbX > getWidth() - thumbPadding) {
            leftThumbX = getWidth() - thumbPadding;
        }
        if (rightThumbX > getWidth() - thumbPadding) {
            rightThumbX = getWidth() - thumbPadding;
        }

        invalidate();

        // Progress is recomputed after clamping, so once the view is laid out the reported values
        // stay within 0 to maxValue.
        updateProgressFromX();
        if (seekBarListener != null) {
            seekBarListener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    public void hideCurrentThumb() {
        showCurrentThumb = false;
        invalidate();
    }

    /**
     * Takes progress on the same 0 to maxValue scale as the range thumbs.
     */
    public void showCurrentVideoThumb(int progress) {
        showCurrentThumb = true;
        currentThumbX = valueToX(progress);
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    /**
     * The parts of the track outside the range use progressColor and the part between the thumbs
     * uses secondaryColor; only the left thumb is drawn as a bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressPaint.setColor(progressColor);
        canvas.drawRect(new Rect(thumbPadding, lineTop, leftThumbX, lineBottom), progressPaint);
        canvas.drawRect(new Rect(rightThumbX, lineTop, getWidth() - thumbPadding, lineBottom), progressPaint);

        progressPaint.setColor(secondaryColor);
        canvas.drawRect(new Rect(leftThumbX, lineTop, rightThumbX, lineBottom), progressPaint);

        if (!sliceBlocked) {
            canvas.drawBitmap(sliceThumb, leftThumbX - thumbHalfWidth, sliceY, bitmapPaint);
        }

        if (showCurrentThumb) {
            canvas.drawBitmap(currentThumb, currentThumbX - currentThumbHalfWidth, currentThumbY, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliceBlocked) {
            int x = (int) event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only the left thumb is picked up by a touch; touches on the right side release it
                    if (x >= leftThumbX - thumbHalfWidth && x <= leftThumbX + thumbHalfWidth) {
                        selectedThumb = 1;
                    } else if (x < leftThumbX - thumbHalfWidth) {
                        selectedThumb = 1;
                    } else if (x >= rightThumbX - thumbHalfWidth && x <= rightThumbX + thumbHalfWidth) {
                        selectedThumb = 0;
                    } else if (x > rightThumbX + thumbHalfWidth) {
                        selectedThumb = 0;

                    } else if (((x - leftThumbX + thumbHalfWidth) < ((rightThumbX - thumbHalfWidth) - x))) {
                        // Between the thumbs, the nearer one wins: the left thumb is taken when x
                        // is closer to its left edge than to the right thumb's left edge. Equal
                        // distances leave selectedThumb unchanged.
                        selectedThumb = 1;
                    } else if (((x - leftThumbX + thumbHalfWidth) > ((rightThumbX - thumbHalfWidth) - x))) {
                        selectedThumb = 0;
                    }


                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Clears the selection when a left-thumb drag reaches the right thumb's left
                    // edge, or a right-thumb drag reaches the left thumb's right edge, so the
                    // thumbs cannot cross by touch.
                    if (x > leftThumbX + thumbHalfWidth || selectedThumb != 2) {
                        if (x < rightThumbX - thumbHalfWidth || selectedThumb != 1) {
                        } else {
                            selectedThumb = 0;
                        }
                    } else {
                        selectedThumb = 0;
                    }
                    if (selectedThumb == 1) {
                        leftThumbX = x;
                    } else if (selectedThumb == 2) {
                        rightThumbX = x;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    selectedThumb = 0;
                    break;
                }
            }
            // Runs for every touch event, including down and up, so the listener hears each one
            // even when nothing moved.
            clampAndNotify();
        }

        // Returns true even when blocked, so this view consumes every touch.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        initPositions();
    }

    /**
     * Moves the left thumb only if the new value stays more than minDiff below the right progress;
     * with right 80 and minDiff 15, values up to 64 are accepted. The listener is notified either
     * way.
     */
    public void setLeftProgress(int progress) {
        if (progress < rightProgress - minDiff) {
            leftThumbX = valueToX(progress);
        }
        clampAndNotify();
    }

    /**
     * The thumbs are not moved; the new maximum applies to later conversions in both directions.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * Takes the full thickness and stores half, so 6 stores 3. lineTop and lineBottom are only
     * recomputed in initPositions, so the new height shows after that runs.
     */
    public void setProgressHeight(int progressHeight) {
        this.progressHeight = progressHeight / 2;
        invalidate();
    }

    public void setProgressMinDiff(int minDiff) {
        this.minDiff = minDiff;
    }

    /**
     * Mirror of setLeftProgress: with left 20 and minDiff 15, only values above 35 move the right
     * thumb.
     */
    public void setRightProgress(int progress) {
        if (progress > leftProgress + minDiff) {
            rightThumbX = valueToX(progress);
        }
        clampAndNotify();
    }

    public void setSecondaryProgressColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        invalidate();
    }

    public void setSeekBarChangeListener(OnRangeChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
        invalidate();
    }

    public void setThumbCurrentVideoPosition(Bitmap thumbCurrentVideoPosition) {
        this.currentThumb = thumbCurrentVideoPosition;
        initPositions();
    }

    /**
     * The thumbs keep their pixel positions, and the new padding constrains them at the next
     * clampAndNotify.
     */
    public void setThumbPadding(int thumbPadding) {
        this.thumbPadding = thumbPadding;
        invalidate();
    }

    /**
     * Re-runs initPositions so the vertical centring and half width match the new bitmap.
     */
    public void setThumbSlice(Bitmap thumbSlice) {
        this.sliceThumb = thumbSlice;
        initPositions();
    }

    /**
     * Receives the left and right progress after every clamp, in 0 to maxValue units.
     */
    public interface OnRangeChangeListener {
        void onRangeChanged(int progressLeft, int progressRight);
    }
}
