/*
 * Callback receiving the final minimum and maximum Number values.
 */
package com.braredex.util.listners;

public interface OnRangeSeekBarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
