/*
 * Wraps one preference file holding a single boolean, read by isFirstTimeLaunch and written by
 * setFirstTimeLaunch.
 */
package com.velvanex.controlcenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the first-launch flag in the "velvanex" preferences. It reads as true until
 * setFirstTimeLaunch(false) has been committed.
 */
public class PrefManager {
    private static final String IS_FIRST_TIME_LAUNCH = "FirstTimeLaunching";
    private static final String PREF_NAME = "velvanex";
    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused by every later write.
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so isFirstTimeLaunch sees the new value straight after.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
