/*
 * Draws five outlined stars, fills them up to the rating and sets the rating from touches. Drawing
 * and touch mapping use the same cell width, one fifth of the content width, so a touch rates the
 * star drawn under it. The rating is a float between 0 and 5. A touch sets it but reports it to no
 * one, so callers read getRating().
 */
package com.braredex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars filled up to the rating, fractions included. A tap or drag sets a whole-star rating;
 * android:enabled="false" makes it display only.
 */
public class SimpleRatingBar extends View {

    private static final int NUM_STARS = 5;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every star on every draw, instead of creating a new Path each time.
     */
    private final Path starPath = new Path();
    private final float defaultStarSize;
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        defaultStarSize = 24 * density;
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = typedArray.getColor(0, Color.rgb(255, 193, 7));
        typedArray.recycle();
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Any input is clamped: -1 gives 0 and 7 gives 5.
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural size is five 24 dp stars side by side, plus padding.
        int width = (int) (NUM_STARS * defaultStarSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Each star gets an equal cell of the content width.
     */
    private float getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NUM_STARS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getCellWidth();
        float size = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom());
        // The star fills 90% of its cell's square, and its inner points sit at 40% of the outer
        // radius.
        float outer = size / 2f * 0.9f, inner = outer * 0.4f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < NUM_STARS; i++) {
            float centerX = getPaddingLeft() + cell * i + cell / 2f;
            starPath.reset();
            for (int point = 0; point < 10; point++) {
                // Ten points 36 degrees apart, starting straight up at -90 degrees, alternate
                // between the outer and inner radius to make five tips.
                double angle = Math.PI * point / 5 - Math.PI / 2;
                float radius = point % 2 == 0 ? outer : inner;
                float x = centerX + (float) (radius * Math.cos(angle)), y = centerY + (float) (radius * Math.sin(angle));
                if (point == 0) {
                    starPath.moveTo(x, y);
                } else {
                    starPath.lineTo(x, y);
                }
            }
            starPath.close();
            canvas.drawPath(starPath, strokePaint);
            // Example: a rating of 3.5 gives stars 0 to 2 full, star 3 half filled and star 4
            // empty.
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                // Only the left part of the star up to the fraction is filled.
                canvas.save();
                canvas.clipRect(centerX - outer, centerY - outer, centerX - outer + 2 * outer * filled, centerY + outer);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through to rate at the touch
            case MotionEvent.ACTION_MOVE:
                float cell = getCellWidth();
                if (cell > 0) {
                    // Example: cell 100 px, no padding. A touch at x 250 gives ceil(2.5) = 3 stars
                    // and x 0 gives 0; touches outside the view are clamped to 0 or 5 by
                    // setRating.
                    setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / cell));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
