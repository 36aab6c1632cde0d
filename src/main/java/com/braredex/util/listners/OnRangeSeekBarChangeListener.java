/*
 * Callback receiving a minimum and maximum Number each time values change.
 */
package com.braredex.util.listners;

public interface OnRangeSeekBarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
