/*
 * Draws a centered row of equal dots, one lit in white and the rest faint, and moves the lit dot
 * one step every 300 ms. All three constructors set the same defaults (6 dots, spacing 7, radius
 * 8) and init sets both paints. Attaching to a window starts the task and detaching removes it;
 * the task changes currentDot and direction, then invalidates so onDraw paints the new frame.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots where one bright dot moves back and forth while the view is attached to a window.
 */
public class DotsProgressBar extends View {

    private Paint activePaint;
    private Paint inactivePaint;

    private Handler handler;

    /**
     * Index of the lit dot; startAnimation sets it to -1 so the next step lands in range.
     */
    private int currentDot;
    private int dotSpacing;
    private float dotRadius;
    private int dotsCount;
    private int viewWidth;
    private int viewHeight;

    /**
     * +1 moves right and -1 moves left; the task flips it at each end.
     */
    private int direction;

    public DotsProgressBar(Context context) {
        super(context);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        currentDot = 0;
        dotSpacing = 7;
        dotsCount = 6;
        direction = 1;

        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        currentDot = 0;
        dotSpacing = 7;
        dotsCount = 6;
        direction = 1;
        init(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        currentDot = 0;
        dotSpacing = 7;
        dotsCount = 6;
        direction = 1;
        init(context);
    }

    private void init(Context context) {
        dotRadius = 8.0f;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.FILL);
        // White with low alpha, so unlit dots stay faint.
        inactivePaint.setColor(0x33FFFFFF);
    }

    /**
     * Removing the task before posting keeps one copy running even if this is called again while
     * animating.
     */
    public void startAnimation() {
        this.currentDot = -1;
        this.handler.removeCallbacks(this.animationTask);
        this.handler.post(this.animationTask);
    }

    // Moves the highlighted dot back and forth across the row.
    private Runnable animationTask = new Runnable() {
        public void run() {
            // With 6 dots the lit dot goes 0,1,2,3,4,5,4,3,2,1,0,1 and so on.
            currentDot += direction;
            // Stepping below 0 bounces to dot 1 moving right; this also covers a restart from -1
            // while moving left.
            if (currentDot < 0) {
                currentDot = 1;
                direction = 1;
            } else if (currentDot > dotsCount - 1) {
                // With 2 or more dots the lit dot bounces to the second to last; with 1 dot it
                // stays on dot 0.
                if (dotsCount - 2 >= 0) {
                    currentDot = dotsCount - 2;
                    direction = -1;
                } else {
                    currentDot = 0;
                    direction = 1;
                }
            }
            invalidate();
            // Reposts itself every 300 ms until onDetachedFromWindow removes it.
            handler.postDelayed(animationTask, 300);
        }
    };

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationTask);
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the row: with width 200, 6 dots of radius 8 and spacing 7, the row starts at
        // (200-96-35)/2 = 34.5. Dots are drawn by center, so the first center is 34.5 + 8 = 42.5.
        float startX = viewWidth - dotsCount * dotRadius * 2.0f - (dotsCount - 1) * dotSpacing;
        startX /= 2.0f;
        startX += dotRadius;
        // Integer division: a height of 17 puts the row's center at 8.
        float startY = viewHeight / 2;
        for (int i = 0; i < dotsCount; i++) {
            Paint paint;
            if (i == currentDot) {
                paint = activePaint;
            } else {
                paint = inactivePaint;
            }
            canvas.drawCircle(startX, startY, dotRadius, paint);
            startX += dotRadius * 2.0f + dotSpacing;
        }
    }

    /**
     * Width is whatever the parent offers; height is the dot diameter plus vertical padding, so
     * radius 8 with no padding gives 16.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = ((int) dotRadius) * 2;
        viewHeight += getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * The new count shows at the next animation step, which invalidates the view.
     */
    public void setDotsCount(int count) {
        this.dotsCount = count;
    }
}
