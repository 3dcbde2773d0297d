/*
 * Started and stopped like any service. The dimming window is added once in onCreate and removed
 * in onDestroy, so it shows exactly as long as the service runs.
 */
package com.velvanex.controlcenter.AH;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Night mode: lays a translucent dark window over the whole screen while it runs. The window is
 * not touchable, so every touch passes through to what lies beneath.
 */
public class Myservice2 extends Service {

    private WindowManager windowManager;
    private View nightView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so this service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        nightView = new View(this);
        // Alpha 150 of 255 makes the black about 59 percent opaque, dimming the screen while it
        // stays readable.
        nightView.setBackgroundColor(Color.argb(150, 0, 0, 0));
        WindowManager.LayoutParams nightParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(nightView, nightParams);
    }

    @Override
    public void onDestroy() {
        // Removes the same view added in onCreate, so no dim window outlives the service.
        windowManager.removeView(nightView);
        super.onDestroy();
    }
}
