/*
 * A drag-driven slide-up panel. Its open amount, mOpenPx, stays between 0 and the view's height,
 * and the view is translated down by whatever is not open. Every touch path ends in drag, whether
 * it comes from this view, an attached handle, or events forwarded here. drag records the press,
 * follows the finger and, on release, calls open or close. open and close also put the ViewService
 * main window on and off screen. initDrag must run first, since it reads the touch slop that
 * intercepting depends on.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The panel's body, pulled up from the bottom edge by a drag. A drag that starts on it, on its
 * additional handle, or on the detector (whose events ControlService forwards here) moves it with
 * the finger; on release it opens fully when more than half of it shows, else it closes. Closing
 * takes the panel's window off screen.
 */
public class DragViewGroup extends LinearLayout {

    /**
     * How far in px a finger must move before a touch on an open panel counts as a drag; 0 until
     * initDrag runs.
     */
    private int mTouchSlop;
    // Whether the panel rests fully open, and how far it is pulled up (in px) otherwise.
    private boolean mOpen = false;
    private float mOpenPx = 0;
    /**
     * Raw screen y of the press and the open amount at that moment; each move is measured from
     * these two.
     */
    private float mDownRawY;
    private float mStartPx;

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the drag: the panel starts closed.
     */
    public void initDrag() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mOpen = false;
        setOpenPx(0);
    }

    /**
     * A drag that starts on the given view moves the panel too.
     */
    public void attachAdditionalDragView(View view) {
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the handle go through the same drag as touches on the panel, so both
                // share one gesture state.
                return drag(event);
            }
        });
    }

    public void open() {
        mOpen = true;
        ViewService service = ViewService.getInstance();
        // The window is attached before the panel moves; getHeight then gives the full open
        // amount.
        if (service != null && !service.isAttachedToWindow())
            service.attachView();
        setOpenPx(getHeight());
    }

    public void close() {
        mOpen = false;
        setOpenPx(0);
        ViewService service = ViewService.getInstance();
        // Closing slides the panel out first and then removes its window.
        if (service != null && service.isAttachedToWindow())
            service.detachView();
    }

    private void setOpenPx(float px) {
        // Clamps to 0..height and translates by the rest. With a height of 600, px 450 leaves a
        // translation of 150, and px 700 is cut to 600, translation 0.
        mOpenPx = Math.max(0, Math.min(px, getHeight()));
        setTranslationY(getHeight() - mOpenPx);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An open panel follows its new height so it stays fully open. Otherwise the current pull
        // is kept and clamped against the new height.
        setOpenPx(mOpen ? h : mOpenPx);
    }

    private boolean drag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = event.getRawY();
                // A drag starts from fully open or fully closed, not from any partial amount shown
                // before.
                mStartPx = mOpen ? getHeight() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mOpen = false;
                // Moving up adds to the open amount: pressed at y 1500 on a closed panel and moved
                // to 1300, the panel is pulled open by 200 px.
                setOpenPx(mStartPx + mDownRawY - event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the height decides the result: at a height of 600, 301 px opens the panel
                // and 300 px closes it.
                if (mOpenPx > getHeight() / 2f) {
                    open();
                } else {
                    close();
                }
                break;
        }
        // Always true, so this view receives the rest of any gesture it starts to handle.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While open, children keep their taps and a vertical move past the touch slop becomes a
        // drag. While closed, the events come from the detector and none reaches a child.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press is always recorded here, because once a child takes it, this view's
            // onTouchEvent does not see it.
            drag(event);
            return !mOpen;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getRawY() - mDownRawY) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drag(event);
    }
}
