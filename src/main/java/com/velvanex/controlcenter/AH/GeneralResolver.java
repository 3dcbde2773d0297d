/*
 * Reads two general panel settings from the default shared preferences. Each call reads them anew,
 * so a changed setting counts from the next call.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the panel's general settings from the app's default preferences.
 */
public class GeneralResolver {

    /**
     * "force_foreground", default false.
     */
    public static boolean isForceForegroundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_foreground", false);
    }

    /**
     * "panel_span", default 1: any value but 0 lets the panel's additional handle drag it too.
     */
    public static int getPanelSpan(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("panel_span", 1);
    }
}
