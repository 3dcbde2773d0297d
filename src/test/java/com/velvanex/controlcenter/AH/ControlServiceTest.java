/*
 * Drives ControlService the way a user would, and checks both the windows it adds and the system
 * state its controls change. Each test first sets up the device: the overlay grant, disk
 * statistics, preferences, camera, battery, memory and launchable apps. It then starts the
 * service, touches the trigger view from getSecondaryView() to bring up the panel, and clicks or
 * drags controls. The helpers idle the main looper after each action so that posted window changes
 * and delayed text clears have run before any assertion. The panel must be opened by a touch
 * before its controls can be clicked, because the tests find the controls through
 * getServiceView().
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** ControlService's overlay panel, started as IControl's switch starts it. */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {

    /**
     * One application instance is shared by the service, the preference files, the system services
     * and the shadows the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test: the overlay grant lets the service add windows, and the disk
     * statistics fix what the storage wheel shows.
     */
    @Before
    public void grants() {
        // Settings.System.canWrite is already true under Robolectric 4.18 (the write grant).
        ShadowSettings.setCanDrawOverlays(true);
        // Registers 100 blocks with 50 free and 50 available, so 50 of 100 blocks are used; on a
        // 360-step wheel that reads 180, as the later tests check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);
    }

    /**
     * Runs create and then one start command with flags 0 and start id 1. It returns the
     * controller so that a test can destroy the same instance later.
     */
    private static ServiceController<ControlService> start() {
        return Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
    }

    /**
     * Idling first lets any posted addView or removeView land; the list holds the added views in
     * the order they were added.
     */
    private List<View> windows() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * With no window offset the raw Y equals the y passed here, so the service's raw-coordinate
     * drag arithmetic sees exactly these numbers. The event is recycled after dispatch, and the
     * looper is idled so posted layout and animation work has run.
     */
    private static void touch(View v, int action, float x, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, rawY, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the put method from the runtime type of the value; anything that is not a Boolean or
     * an Integer is cast to String. commit() writes synchronously, so a service started afterwards
     * reads the value on create.
     */
    private void prefs(String file, String key, Object value) {
        android.content.SharedPreferences.Editor e = app.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    /**
     * A default of -1 tells an absent setting apart from a stored 0.
     */
    private int setting(String name) {
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /**
     * Searches only the panel view, so it finds controls only once the panel has been inflated.
     */
    private static <T extends View> T v(ControlService s, int id) {
        return s.getServiceView().findViewById(id);
    }

    /** Clicks a control, checks its word in ssss and that the word is gone after 500 ms. */
    private static void click(ControlService s, int id, String word) {
        assertTrue(v(s, id).performClick());
        assertEquals(word, ((TextView) v(s, R.id.ssss)).getText().toString());
        // Advancing the clock 500 ms runs the delayed task that clears the word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", ((TextView) v(s, R.id.ssss)).getText().toString());
    }

    /**
     * With default preferences the only window holds vvv, and a touch adds the panel as a second
     * window. Destroy must remove both. Setting the ONOFF flag to false swaps vvv for the
     * swipe_detector strip.
     */
    @Test
    public void startAddsDetectorWindowAndDestroyRemovesAll() {
        ServiceController<ControlService> c = start();
        assertEquals(1, windows().size());
        assertNotNull(windows().get(0).findViewById(R.id.vvv));
        touch(c.get().getSecondaryView().findViewById(R.id.vvv), MotionEvent.ACTION_DOWN, 10, 400);
        assertEquals(2, windows().size());
        c.destroy();
        assertEquals(0, windows().size());

        prefs(ControlService.ONOFF, "bool", false);
        c = start();
        assertEquals(1, windows().size());
        assertNotNull(windows().get(0).findViewById(R.id.swipe_detector));
        assertNull(windows().get(0).findViewById(R.id.vvv));
        c.destroy();
        assertEquals(0, windows().size());
    }

    /**
     * The panel starts translated down by its own height h and follows the raw Y of the finger.
     * Releasing past half of h snaps it open or shut. Example: a touch down at 400 then a move to
     * 300 is 100 up, so translationY = h - 100.
     */
    @Test
    public void touchVibratesShowsBindsAndDragMovesPanel() {
        ControlService s = start().get();
        View vvv = s.getSecondaryView().findViewById(R.id.vvv);
        touch(vvv, MotionEvent.ACTION_DOWN, 10, 400);
        // The touch vibrates for 75 ms.
        assertEquals(75, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(windows().contains(s.getServiceView()));
        assertTrue(v(s, R.id.wifi).hasOnClickListeners());    // bindControls() bound them
        DragViewGroup panel = v(s, R.id.panel_drag_handler);
        float h = panel.getHeight();
        assertTrue(h > 0);
        assertEquals(h, panel.getTranslationY(), 0);           // still hidden below
        touch(vvv, MotionEvent.ACTION_MOVE, 10, 300);
        assertEquals(h - 100, panel.getTranslationY(), 0);     // follows the finger
        // Lifting 0.6h above the touch point passes the half-height threshold, so on release the
        // panel snaps fully open instead of falling back.
        touch(vvv, MotionEvent.ACTION_MOVE, 10, 400 - h * 0.6f);
        touch(vvv, MotionEvent.ACTION_UP, 10, 400 - h * 0.6f);
        assertEquals(0, panel.getTranslationY(), 0);           // past half: opens fully
        assertTrue(s.isAttachedToWindow());

        // Dragging the open panel itself down by 0.6h passes half again, and release closes it,
        // which removes the panel window.
        touch(panel, MotionEvent.ACTION_DOWN, 10, 100);        // dragged down by hand past half
        touch(panel, MotionEvent.ACTION_MOVE, 10, 100 + h * 0.3f);
        touch(panel, MotionEvent.ACTION_MOVE, 10, 100 + h * 0.6f);
        touch(panel, MotionEvent.ACTION_UP, 10, 100 + h * 0.6f);
        assertFalse(windows().contains(s.getServiceView()));   // closed: off screen

        // open() and close() skip the gesture: open adds the panel fully shown at translation 0,
        // and close removes it.
        s.open();
        assertTrue(windows().contains(s.getServiceView()));
        assertEquals(0, panel.getTranslationY(), 0);
        s.close();
        assertFalse(windows().contains(s.getServiceView()));
    }

    /**
     * Seeds every input that a control reads, then checks each control's word and its effect on
     * the system.
     */
    @Test
    public void controlsActOnSystemAndShowTheirWord() {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The battery report is sticky, so the service's receiver gets level 25 as soon as it
        // registers; 25 % of 360 is 90.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 25));
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 4096 << 20 bytes is 4 GB total and 1024 << 20 is 1 GB free, so 3 GB are used and the
        // memory wheel reads 3/4 of 360 = 270.
        mem.totalMem = 4096L << 20;
        mem.availMem = 1024L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        // Each file gets an id of 1 and a package name. The launcher filter lets the package
        // resolve as launchable: MyPrefsFile2 feeds camera, 3 feeds calculator and 4 feeds clock.
        for (String[] p : new String[][]{{"MyPrefsFile2", "com.cam"}, {"MyPrefsFile3", "com.calc"}, {"MyPrefsFile4", "com.clock"}}) {
            prefs(p[0], "id", 1);                              // as IControl stores them
            prefs(p[0], "name", p[1]);
            ComponentName cn = new ComponentName(p[1], p[1] + ".Main");
            shadowOf(pm).addActivityIfNotPresent(cn);
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(cn, f);
        }
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ControlService s = start().get();
        touch(s.getSecondaryView().findViewById(R.id.vvv), MotionEvent.ACTION_DOWN, 10, 400);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        // The expected word depends on the current state, because the test reads it rather than
        // presetting it.
        click(s, R.id.wifi, wifiOn ? "Wifi : off" : "Wifi : on");
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        boolean btOn = bt.isEnabled();
        click(s, R.id.bluetooth, btOn ? "Bluetooth : off" : "Bluetooth : on");
        assertEquals(!btOn, bt.isEnabled());
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The sound button goes from normal to vibrate and back. The dd button goes to silent and
        // back to normal. Turning dd on and then pressing sound returns to normal, and that
        // switches the dd icon back to icondd.
        click(s, R.id.sound, "Sound Mode : Vibrate");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        click(s, R.id.sound, "Sound Mode : Normal");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        click(s, R.id.dd, "Don't Distrub : on");
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        click(s, R.id.dd, "Don't Disturb : off");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        click(s, R.id.dd, "Don't Distrub : on");
        click(s, R.id.sound, "Sound Mode : Normal");             // the silent button follows
        assertEquals(R.drawable.icondd, shadowOf(((ImageButton) v(s, R.id.dd)).getDrawable()).getCreatedFromResId());
        click(s, R.id.lock, "Auto-rotate");
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        click(s, R.id.lock, "Portrait");
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        click(s, R.id.auto, "Auto-brightness : on");
        assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        click(s, R.id.auto, "Auto-brightness : off");
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        click(s, R.id.torch, "Torch : on");
        // The torch opens camera id 0, the back-facing camera registered above, and swaps the icon
        // to icontorch2.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.icontorch2, shadowOf(((ImageButton) v(s, R.id.torch)).getDrawable()).getCreatedFromResId());
        click(s, R.id.torch, "Torch : off");
        assertEquals(R.drawable.icontorch, shadowOf(((ImageButton) v(s, R.id.torch)).getDrawable()).getCreatedFromResId());

        // A touch at x 0 puts the bar at its minimum, and on release the brightness written is 20,
        // not 0.
        SeekBar bright = v(s, R.id.brightbar2);                // slid to the far left, then released
        touch(bright, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bright, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(20, setting(Settings.System.SCREEN_BRIGHTNESS));
        SeekBar volume = v(s, R.id.soundbar2);
        // Touching at the full width drives music volume to the stream maximum while the finger is
        // still down.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth(), 0);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertEquals(90, ((ProgressWheel) v(s, R.id.progressBarTwo)).progress);    // 25 %
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180, ((ProgressWheel) v(s, R.id.progressBarTwo)).progress);   // follows each report
        assertEquals(270, ((ProgressWheel) v(s, R.id.progressBarTwo2)).progress);  // 3 of 4 GB used
        assertEquals(180, ((ProgressWheel) v(s, R.id.progressBarTwo3)).progress);  // 50 of 100 blocks used

        // Each shortcut starts the launch activity of the package stored for it.
        for (Object[] l : new Object[][]{{R.id.clock, "com.clock"}, {R.id.calculator, "com.calc"}, {R.id.camera, "com.cam"}}) {
            v(s, (Integer) l[0]).performClick();
            assertEquals(l[1], shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        }
        // Rate closes the panel first. The store page has to carry FLAG_ACTIVITY_NEW_TASK because
        // it is started from a service context.
        v(s, R.id.rate).performClick();
        assertFalse(windows().contains(s.getServiceView()));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.velvanex.controlcenter", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * In strip mode a touch down shows the panel and lifting the finger removes it. With the VIB
     * flag false there is no vibration.
     */
    @Test
    public void stripDetectorWithVibrationOffOpensAndItsTapsReachNoControl() {
        prefs(ControlService.ONOFF, "bool", false);
        prefs(ControlService.VIB, "vi", false);
        ControlService s = start().get();
        View strip = s.getSecondaryView().findViewById(R.id.swipe_detector);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        // The second tap lands where the laid-out wifi button lies, yet wifi must not change: the
        // strip's events are not passed on to the panel's controls.
        for (int i = 0; i < 2; i++) {  // the second tap finds the panel laid out, wifi under (10, 70)
            touch(strip, MotionEvent.ACTION_DOWN, 10, 70);
            assertTrue(windows().contains(s.getServiceView()));
            touch(strip, MotionEvent.ACTION_UP, 10, 70);
            assertFalse(windows().contains(s.getServiceView()));
        }
        assertEquals(wifiOn, wifi.isWifiEnabled());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Write-settings access is denied through app ops, and do-not-disturb access is never granted.
     * The only installed launcher app is stored in no preference file, so every control must leave
     * the system unchanged.
     */
    @Test
    public void withoutGrantsOrStoredAppsTapsChangeNothing() {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PackageManager pm = app.getPackageManager();
        ComponentName other = new ComponentName("com.other", "com.other.Main");  // installed, stored nowhere
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(other, f);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        int rotation = setting(Settings.System.ACCELEROMETER_ROTATION);
        ControlService s = start().get();
        touch(s.getSecondaryView().findViewById(R.id.vvv), MotionEvent.ACTION_DOWN, 10, 400);

        v(s, R.id.lock).performClick();
        assertEquals(rotation, setting(Settings.System.ACCELEROMETER_ROTATION));
        SeekBar bright = v(s, R.id.brightbar2);
        touch(bright, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bright, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        v(s, R.id.dd).performClick();                          // no do-not-disturb access
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        // Starting from silent, sound does not move the ringer without do-not-disturb access.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        v(s, R.id.sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        for (int id : new int[]{R.id.clock, R.id.calculator, R.id.camera}) {
            v(s, id).performClick();
        }
        // The shortcut buttons start nothing when no package is stored for them.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Opening the panel a second time binds the controls again. The binding must read the torch
     * state back and must not add the storage usage onto the wheel twice, which would reach 360
     * instead of 180.
     */
    @Test
    public void torchLeftOnShowsOnWhenThePanelOpensAgainAndGoesOffOnDestroy() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ServiceController<ControlService> c = start();
        ControlService s = c.get();
        View vvv = s.getSecondaryView().findViewById(R.id.vvv);
        touch(vvv, MotionEvent.ACTION_DOWN, 10, 400);
        v(s, R.id.torch).performClick();
        touch(vvv, MotionEvent.ACTION_DOWN, 10, 400);          // bindControls() binds it again
        assertEquals(R.drawable.icontorch2, shadowOf(((ImageButton) v(s, R.id.torch)).getDrawable()).getCreatedFromResId());
        assertEquals(180, ((ProgressWheel) v(s, R.id.progressBarTwo3)).progress);  // not added up
        // The camera is read from the service's camera field to check that destroy releases it.
        // Destroy must also unregister the battery receiver.
        android.hardware.Camera cam = ReflectionHelpers.getField(s, "camera");
        c.destroy();
        assertTrue(shadowOf(cam).isReleased());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }
}
