/*
 * Base for services that keep views in windows of their own. A subclass hands over the views and
 * their layout parameters through initServiceView and initSecondaryView before asking to attach
 * them. The attached flags make a repeated attach or detach call do nothing. The static instance
 * lets views such as the dragged panel reach the running service without binding to it.
 */
package com.velvanex.controlcenter.AH;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * A service that shows views in windows of their own: a main view (the panel), put on and taken
 * off the screen with attachView and detachView, and a secondary view (the detector) that stays
 * once attached. Every window it added is removed when the service is destroyed.
 */
public abstract class ViewService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so a caller gets null once the service has
     * stopped.
     */
    private static ViewService sInstance;

    private WindowManager mWindowManager;
    private View mServiceView;
    private WindowManager.LayoutParams mServiceViewLayoutParams;
    private View mSecondaryView;
    private WindowManager.LayoutParams mSecondaryViewLayoutParams;
    /**
     * Track which views this service has added, so addView never runs twice for one view and
     * removeView runs only for a view that was added.
     */
    private boolean mAttached = false;
    private boolean mSecondaryAttached = false;

    /**
     * The running instance, or null when none runs.
     */
    public static ViewService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        sInstance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Both windows come off before sInstance is cleared, so no window stays on screen after
        // the service is gone.
        detachView();
        if (mSecondaryAttached) {
            mWindowManager.removeView(mSecondaryView);
            mSecondaryAttached = false;
        }
        sInstance = null;
        super.onDestroy();
    }

    public void initServiceView(View view, WindowManager.LayoutParams layoutParams) {
        mServiceView = view;
        mServiceViewLayoutParams = layoutParams;
    }

    public void initSecondaryView(View view, WindowManager.LayoutParams layoutParams) {
        mSecondaryView = view;
        mSecondaryViewLayoutParams = layoutParams;
    }

    public View getServiceView() {
        return mServiceView;
    }

    public View getSecondaryView() {
        return mSecondaryView;
    }

    public WindowManager.LayoutParams getServiceViewLayoutParams() {
        return mServiceViewLayoutParams;
    }

    /**
     * Puts the main view on screen in its own window; does nothing when it is already there.
     */
    public void attachView() {
        if (!mAttached) {
            // initServiceView must have run first, since the view and its layout parameters are
            // read here.
            mWindowManager.addView(mServiceView, mServiceViewLayoutParams);
            mAttached = true;
        }
    }

    /**
     * Takes the main view off screen; does nothing when it is not there.
     */
    public void detachView() {
        if (mAttached) {
            mWindowManager.removeView(mServiceView);
            mAttached = false;
        }
    }

    public void attachSecondaryView() {
        if (!mSecondaryAttached) {
            // initSecondaryView must have run first. Once added, this view is removed only in
            // onDestroy.
            mWindowManager.addView(mSecondaryView, mSecondaryViewLayoutParams);
            mSecondaryAttached = true;
        }
    }

    /**
     * Whether the main view is on screen.
     */
    public boolean isAttachedToWindow() {
        return mAttached;
    }
}
