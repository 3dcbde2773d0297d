/*
 * Reads one launch setting from the default shared preferences, fresh on each call, so a change
 * applies the next time it is asked.
 */
package com.velvanex.controlcenter.AH;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads how the panel is launched from the app's default preferences.
 */
public class LaunchResolver {

    /**
     * "swipe_detector", default true: the detector window that opens the panel is shown.
     */
    public static boolean isSwipeDetectorEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("swipe_detector", true);
    }
}
