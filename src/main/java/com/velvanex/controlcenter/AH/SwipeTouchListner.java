/*
 * Reacts only to ACTION_DOWN: it stores the down position and calls onBottomToTopSwipe, then
 * returns true so the view keeps getting the rest of that gesture. Every other action returns
 * false. The four callbacks only log, and they are public and non-final, so subclasses can
 * override them.
 */
package com.velvanex.controlcenter.AH;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListner implements View.OnTouchListener {
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    static final int MIN_DISTANCE = 0;

    public void onRightToLeftSwipe() {
        Log.i("", "RightToLeftSwipe!");
    }

    public void onLeftToRightSwipe() {
        Log.i("", "LeftToRightSwipe!");
    }

    public void onTopToBottomSwipe() {
        Log.i("", "onTopToBottomSwipe!");
    }

    public void onBottomToTopSwipe() {
        Log.i("", "onBottomToTopSwipe!");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean mm = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mm = true;
                downX = event.getX();
                downY = event.getY();
                onBottomToTopSwipe();
                break;
        }
        return mm;
    }

}
