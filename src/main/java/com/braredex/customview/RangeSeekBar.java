/*
 * Draws a range slider and turns touches into values. valueToX and xToValue map between values and
 * the track, which is inset by one thumb radius from each padded edge. The setters only store the
 * bounds and start values, and apply() places the thumbs from them. A touch picks a thumb on down,
 * moves it on every move without letting it pass the other, and releases it on up. Every move and
 * every apply() reports the rounded pair to the listener.
 */
package com.braredex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braredex.util.listners.OnRangeSeekBarChangeListener;

/**
 * A track with two thumbs selecting a whole-number range. The set* values take effect on apply();
 * the change listener hears every move and apply().
 */
public class RangeSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp. It sets the thumb size, the view height and how far the ends of the track sit in from
     * the padding.
     */
    private final float thumbRadius;

    private float minValue = 0, maxValue = 100, minStartValue = 0, maxStartValue = 100;
    private float selectedMin = 0, selectedMax = 100;
    /**
     * The thumb being dragged: -1 none, 0 the low one, 1 the high one.
     */
    private int pressedThumb = -1;

    private OnRangeSeekBarChangeListener onRangeSeekBarChangeListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        rangePaint.setColor(typedArray.getColor(0, Color.DKGRAY));
        typedArray.recycle();
        rangePaint.setStrokeWidth(4 * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
    }

    /**
     * Moves the thumbs to the start values, kept inside the bounds, and reports them.
     */
    public void apply() {
        // Example: bounds 0 to 100 with start values 30 and 20 give 30 and 30, because the high
        // thumb is pushed up to the low one. So selectedMin <= selectedMax holds after apply.
        selectedMin = Math.max(minValue, Math.min(minStartValue, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(maxStartValue, maxValue));
        invalidate();
        notifyValueChanged();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekBarChangeListener onRangeSeekBarChangeListener) {
        this.onRangeSeekBarChangeListener = onRangeSeekBarChangeListener;
    }

    public Number getSelectedMinValue() {
        // Math.round on a float boxes as an Integer, so the listener gets whole numbers even when
        // apply set fractions.
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    private void notifyValueChanged() {
        if (onRangeSeekBarChangeListener != null) {
            onRangeSeekBarChangeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one thumb plus padding; the width comes from the layout.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float valueToX(float value) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // Example: width 440 px, no padding, density 2 (radius 20 px). The track runs from x 20 to
        // 420, and value 25 of 0 to 100 maps to 20 + 0.25 * 400 = 120. Equal bounds put every
        // value at the left end instead of dividing by zero.
        return maxValue > minValue ? left + (value - minValue) / (maxValue - minValue) * width : left;
    }

    private float xToValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // Touches beyond either end clamp to the nearest bound, and the result is rounded, so
        // dragging gives whole numbers. In the example above, x 120 gives back 25.
        float fraction = width > 0 ? Math.max(0, Math.min(1, (x - left) / width)) : 0;
        return Math.round(minValue + fraction * (maxValue - minValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        canvas.drawLine(valueToX(minValue), centerY, valueToX(maxValue), centerY, trackPaint);
        canvas.drawLine(minX, centerY, maxX, centerY, rangePaint);
        canvas.drawCircle(minX, centerY, thumbRadius, rangePaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = xToValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one on the side of the touch.
                float toMin = Math.abs(event.getX() - valueToX(selectedMin));
                float toMax = Math.abs(event.getX() - valueToX(selectedMax));
                // Example: both thumbs at value 50. A touch to their left (value 40) takes the low
                // thumb, and any other touch takes the high one, so stacked thumbs can still be
                // pulled apart in either direction.
                pressedThumb = toMin < toMax || (toMin == toMax && value < selectedMin) ? 0 : 1;
                // Keeps a scrolling parent from taking over the drag until the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through to move the thumb to the touch
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 0) {
                    selectedMin = Math.min(value, selectedMax);
                } else if (pressedThumb == 1) {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                notifyValueChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
