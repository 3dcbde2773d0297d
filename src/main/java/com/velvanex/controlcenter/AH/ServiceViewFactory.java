/*
 * Turns stored preferences into the views and window parameters for ControlService's two overlay
 * windows. The choice between button and strip is read once, in the constructor. So
 * getDetectorView and getDetectorViewLayoutParams always agree within one factory, and a changed
 * setting applies to the next factory made.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.velvanex.controlcenter.R;

/**
 * Builds ControlService's two windows: the control panel, and the detector that opens it. The
 * detector is the bottom button (layout test) while "onoff" "bool" is true or absent, else the
 * swipe strip (layout detector_layout), placed from the same "icon" and "noic" settings that
 * OneSet writes.
 */
public class ServiceViewFactory {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final boolean mButton;

    public ServiceViewFactory(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // mButton decides both the detector's layout and how its window is placed.
        mButton = context.getSharedPreferences(ControlService.ONOFF, Context.MODE_PRIVATE).getBoolean("bool", true);
    }

    public View getServiceView() {
        // Inflated without a parent, so the window it is added to supplies its layout parameters.
        return mInflater.inflate(R.layout.control_panel, null);
    }

    public WindowManager.LayoutParams getServiceViewLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Full width at the bottom; FLAG_NOT_FOCUSABLE leaves key input to the app beneath.
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    public View getDetectorView() {
        return mInflater.inflate(mButton ? R.layout.test : R.layout.detector_layout, null);
    }

    public WindowManager.LayoutParams getDetectorViewLayoutParams() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (mButton) {
            // With gravity BOTTOM | CENTER, x shifts the button away from the horizontal centre.
            // The stored "y" value, 0 by default, is used as that shift.
            params.x = mContext.getSharedPreferences(Ellon.ICON, Context.MODE_PRIVATE).getInt("y", 0);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        } else {
            SharedPreferences offPrefs = mContext.getSharedPreferences(Ellon.NOIC, Context.MODE_PRIVATE);
            // With gravity BOTTOM | RIGHT, x is counted from the right edge. On a 1080 by 1920
            // screen with nothing stored, the strip is 540 px wide, 320 px tall and 540 px from
            // the right edge, so it covers the left half of the bottom.
            params.x = offPrefs.getInt("y", dm.widthPixels / 2);
            params.width = offPrefs.getInt("width", dm.widthPixels / 2);
            params.height = offPrefs.getInt("height", dm.heightPixels / 6);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        return params;
    }
}
