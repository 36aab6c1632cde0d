/*
 * Recognises vertical flings on the view it listens to and turns them into onSwipeUp or
 * onSwipeDown calls, which do nothing unless a subclass overrides them. Every touch event goes to
 * one GestureDetector. Its inner listener claims each down event so that the fling after it is
 * reported. It then keeps only flings that travel further vertically than horizontally, by more
 * than 100 pixels and faster than 100 pixels per second.
 */
package com.braredex.util.listners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on the view it is attached to into onSwipeUp/onSwipeDown calls. The Context may be
 * null, since callers create it in field initialisers before the fragment is attached.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum vertical travel, in pixels, between the fling's first and last events.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Consuming the down event is what lets the fling reach onFling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With no first event there is nothing to measure from, so the fling is left
            // unhandled.
            if (e1 == null) {
                return false;
            }
            float diffY = e2.getY() - e1.getY();
            // Only mostly vertical flings count.
            if (Math.abs(diffY) > Math.abs(e2.getX() - e1.getX()) && Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen y grows downward, so diffY of 150 is a swipe down and -150 a swipe up;
                // either one is consumed.
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            return false;
        }
    }
}
