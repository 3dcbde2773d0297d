/*
 * Starts IControl as the launcher does and checks what it and its fragments do with the package
 * list, settings and services. Tests shape the environment first: they install four launcher apps
 * named in APPS, set the running-service list, and grant or deny the overlay, write-settings and
 * notification-policy permissions. Results are read by draining Robolectric's queues, which
 * started finds by action or component and svc reads one start and one stop at a time. OneSet's
 * overlay windows are found through the window manager, and its stored sizes are compared with a
 * freshly started ControlService.
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.AudioManager;
import android.os.Process;
import android.provider.Settings.System;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import com.velvanex.controlcenter.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** IControl as the launcher starts it, its fragments OneT, ThrreT and ct, OneSet, PrefManager. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Order matters: it matches the order of the shortcut buttons and of the MyPrefsFile files the
     * launch fills.
     */
    private static final String[] APPS = {"Gallery", "Camera", "Calculator", "Clock"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication sa = shadowOf(app);

    private static IControl start() {
        // A MAIN and LAUNCHER intent, as the system uses to open the app.
        return Robolectric.buildActivity(IControl.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private void installApps() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String label : APPS) {
            PackageInfo p = new PackageInfo();
            // Packages are named "app." plus the label, for example "app.Camera", which the launch
            // and shortcut assertions expect.
            p.packageName = "app." + label;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            p.applicationInfo.nonLocalizedLabel = label;
            pm.installPackage(p);
            ComponentName c = new ComponentName(p.packageName, p.packageName + ".Main");
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, f);
        }
    }

    /**
     * Replaces the whole running-service list; calling it with no classes makes no service appear
     * to be running.
     */
    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> s : services) {
            list.add(new ActivityManager.RunningServiceInfo());
            list.get(list.size() - 1).service = new ComponentName(app, s);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
    }

    /** The next started activity with this action or class name; null when none. */
    private Intent started(String what) {
        // Entries before the match are dropped from the queue. A component compares by its
        // toString; an intent without one gives "null" and never matches.
        for (Intent i; (i = sa.getNextStartedActivity()) != null; ) {
            if (what.equals(i.getAction()) || what.equals(i.getComponent() + "")) return i;
        }
        return null;
    }

    /** "+Name" for the next started service, "-Name" for the next stopped one. */
    private String svc() {
        // Pops one start and one stop and always writes the start first, so a start then a stop of
        // ControlService gives "+.AH.ControlService-.AH.ControlService".
        Intent on = sa.getNextStartedService(), off = sa.getNextStoppedService();
        return (on == null ? "" : "+" + on.getComponent().getShortClassName()) + (off == null ? "" : "-" + off.getComponent().getShortClassName());
    }

    private static String link(Intent i) {
        // Keeps only what follows the id parameter's package prefix, so assertions compare short
        // names.
        return i.getDataString().replaceAll(".*id=com.example.", "");
    }

    @Test
    public void launchStoresAppsAsksPermissionsAndStartsEllonOnReturn() {
        installApps();
        IControl a = start();
        assertEquals("IOS 10 Control Center", ((android.support.v7.widget.Toolbar) a.findViewById(R.id.tooledge)).getTitle());
        for (int i = 0; i < 4; i++) {
            // The files are MyPrefsFile, then MyPrefsFile2 to MyPrefsFile4. Each must hold the
            // package under "name" and 1 under "id", so the first reads "app.Gallery1".
            SharedPreferences p = a.getSharedPreferences("MyPrefsFile" + (i == 0 ? "" : i + 1), 0);
            assertEquals("app." + APPS[i] + 1, p.getString("name", null) + p.getInt("id", 0));
        }
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The overlay settings screen is opened, and no service starts before the user returns.
        Intent overlay = started(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertEquals("", svc());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from that screen with the grant in place starts Ellon.
        shadowOf(a).receiveResult(overlay, 0, null);
        assertEquals("+.AH.Ellon", svc());
    }

    @Test
    public void switchTogglesControlServiceOnlyWithWriteGrant() {
        // ControlService is reported running, so the switch starts checked.
        running(ControlService.class);
        CompoundButton sw = start().findViewById(R.id.sqitchmain);
        assertTrue(sw.isChecked());
        sw.performClick();
        // Two clicks give one stop and one start; svc orders them as start then stop.
        sw.performClick();
        assertEquals("+.AH.ControlService-.AH.ControlService", svc());
        // Write-settings is denied from here on, so the next toggle must send the user to that
        // settings screen and touch no service.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        sw.performClick();
        assertNotNull(started(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS));
        assertEquals("", svc());
    }

    private String press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent i = started(Intent.ACTION_VIEW);
        return i == null ? null : link(i);
    }

    @Test
    public void promotionsOpenStoreLinksAndBackAsksForRating() {
        IControl a = start();
        a.findViewById(R.id.upgrade).performClick();
        // upgrade opens a store page directly, without a dialog.
        assertEquals("controlcenterpro", link(started(Intent.ACTION_VIEW)));
        CompoundButton promo = a.findViewById(R.id.sqitchmain2);
        // Counting shown dialogs first makes the next check require exactly one new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        promo.performClick();
        // The promo switch does not stay checked; it shows a dialog instead.
        assertFalse(promo.isChecked());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("assistive", press((AlertDialog) ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE));
        a.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rating dialog's positive button opens the store page but keeps the activity.
        assertEquals("controlcenter", press(rate, Dialog.BUTTON_POSITIVE));
        assertFalse(a.isFinishing());
        // Only the negative button finishes the activity.
        press(rate, Dialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void oneTTogglesControlServiceVibrationAndSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        // Ellon is reported running, so checkBox3 starts checked.
        running(Ellon.class);
        IControl a = start();
        CheckBox three = a.findViewById(R.id.checkBox3);
        assertTrue(three.isChecked());
        // No service is reported running, so the next two clicks start and stop ControlService.
        running();
        a.findViewById(R.id.checkBox).performClick();
        a.findViewById(R.id.checkBox).performClick();
        assertEquals("+.AH.ControlService-.AH.ControlService", svc());
        running(Ellon.class);
        // With Ellon running, turning on checkBox starts ControlService, stops Ellon and unchecks
        // checkBox3.
        a.findViewById(R.id.checkBox).performClick();
        assertFalse(three.isChecked());
        assertEquals("+.AH.ControlService-.AH.Ellon", svc());

        SeekBar length = a.findViewById(R.id.dsds);
        SharedPreferences vib = a.getSharedPreferences("VIB", 0);
        a.findViewById(R.id.checkBox2).performClick();
        // Turning vibration off writes vi as false and disables the length bar.
        assertFalse(vib.getBoolean("vi", true) || length.isEnabled());
        a.findViewById(R.id.checkBox2).performClick();
        // With vibration back on, the bar's progress is stored under va, here 40.
        length.setProgress(40);
        assertTrue(vib.getBoolean("vi", false) && length.isEnabled() && vib.getInt("va", 0) == 40);
        a.findViewById(R.id.setting).performClick();
        // The setting button opens OneSet.
        assertNotNull(started(new ComponentName(app, OneSet.class) + ""));
    }

    @Test
    public void thrreTTogglesEllonAndStopsControlService() {
        ShadowSettings.setCanDrawOverlays(true);
        View three = start().findViewById(R.id.checkBox3);
        three.performClick();
        three.performClick();
        // Without a running-service list, two clicks on checkBox3 start and then stop Ellon.
        assertEquals("+.AH.Ellon-.AH.Ellon", svc());
        running(ControlService.class);
        IControl a = start();
        CheckBox one = a.findViewById(R.id.checkBox);
        assertTrue(one.isChecked());
        // With ControlService running, turning on checkBox3 starts Ellon, stops ControlService and
        // unchecks checkBox.
        a.findViewById(R.id.checkBox3).performClick();
        assertFalse(one.isChecked());
        assertEquals("+.AH.Ellon-.AH.ControlService", svc());
    }

    private static View overlay(android.app.Activity a) {
        // Returns the first ImageView window, whether icon or bar, and null once OneSet has
        // removed it.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews()) {
            if (v instanceof ImageView) return v;
        }
        return null;
    }

    private static void touch(View v, int action, float x) {
        // y stays at 10, so only the x coordinate changes between events.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void oneSetDragsIconResizesBarAndRestartsServiceOnBack() {
        running(ControlService.class);
        OneSet s = Robolectric.buildActivity(OneSet.class).setup().get();
        assertEquals("-.AH.ControlService", svc()); // stopped, to start afresh with the new settings
        View icon = overlay(s);
        // A drag from x 100 to x 160 moves 60, which is stored under the icon file's "y" key.
        touch(icon, MotionEvent.ACTION_DOWN, 100);
        touch(icon, MotionEvent.ACTION_MOVE, 160);
        touch(icon, MotionEvent.ACTION_UP, 160);
        assertEquals(60, s.getSharedPreferences("icon", 0).getInt("y", 0));

        // checkBoxic switches to bar mode, writes false to onoff, and replaces the icon window
        // with a bar window.
        s.findViewById(R.id.checkBoxic).performClick();
        assertFalse(s.getSharedPreferences("onoff", 0).getBoolean("bool", true));
        View bar = overlay(s);
        assertNotSame(icon, bar);
        assertEquals(size((WindowManager.LayoutParams) bar.getLayoutParams()), strip()); // OneSet's defaults
        // The seek bars start at the bar's width, height and x.
        assertEquals(size((WindowManager.LayoutParams) bar.getLayoutParams()), ((SeekBar) s.findViewById(R.id.width)).getProgress() + " "
                + ((SeekBar) s.findViewById(R.id.height)).getProgress() + " " + ((SeekBar) s.findViewById(R.id.position)).getProgress());
        ((SeekBar) s.findViewById(R.id.width)).setProgress(150);
        ((SeekBar) s.findViewById(R.id.height)).setProgress(50);
        ((SeekBar) s.findViewById(R.id.position)).setProgress(30);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar.getLayoutParams();
        SharedPreferences noic = s.getSharedPreferences("noic", 0);
        // Width and height map directly, and the position bar sets x while being saved as "y" in
        // the noic file.
        assertEquals("150 50 30 150 50 30", lp.width + " " + lp.height + " " + lp.x + " "
                + noic.getInt("width", 0) + " " + noic.getInt("height", 0) + " " + noic.getInt("y", 0));

        // Back removes the overlay, starts ControlService again and finishes, and a new
        // ControlService then uses the saved 150 50 30.
        s.onBackPressed();
        assertNull(overlay(s));
        assertEquals("+.AH.ControlService", svc());
        assertTrue(s.isFinishing());
        assertEquals("150 50 30", strip());
    }

    private static String size(WindowManager.LayoutParams lp) {
        return lp.width + " " + lp.height + " " + lp.x;
    }

    /** The strip of a ControlService started as Android starts it. */
    private static String strip() {
        // Flags 0 and start ID 1, as a plain startService delivers them.
        ControlService c = Robolectric.buildService(ControlService.class).create().startCommand(0, 1).get();
        return size((WindowManager.LayoutParams) c.getSecondaryView().getLayoutParams());
    }

    @Test
    public void ctTogglesSystemServicesAndOpensStoredApps() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Brightness starts at 100 so that a write of 20 shows as a change.
        System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 100);
        ct f = (ct) start().getSupportFragmentManager().findFragmentById(R.id.fragment_ct);
        View v = f.getView();
        android.net.wifi.WifiManager wifi = app.getSystemService(android.net.wifi.WifiManager.class);
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // Records both radio states so that one click each must flip them.
        String was = wifi.isWifiEnabled() + " " + bt.isEnabled();
        v.findViewById(R.id.wifi).performClick();
        v.findViewById(R.id.bluetooth).performClick();
        assertEquals(was, !wifi.isWifiEnabled() + " " + !bt.isEnabled());
        AudioManager audio = app.getSystemService(AudioManager.class);
        v.findViewById(R.id.sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Do-not-disturb access is granted, so dd may set the silent ringer mode.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        v.findViewById(R.id.dd).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        v.findViewById(R.id.sound).performClick(); // back to normal, and the silent button follows
        assertEquals(R.drawable.icondd, shadowOf(((android.widget.ImageView) v.findViewById(R.id.dd)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.lock).performClick();
        // Clicking lock is expected to write 1 to accelerometer rotation.
        assertEquals(1, System.getInt(app.getContentResolver(), System.ACCELEROMETER_ROTATION, 0));
        v.findViewById(R.id.torch).performClick();
        // The first torch click opens the camera field with flash mode torch; the second releases
        // it and sets the field to null.
        assertEquals("torch", f.camera.getParameters().getFlashMode());
        v.findViewById(R.id.torch).performClick();
        assertNull(f.camera);
        // A touch at x 1 on the brightness bar is expected to store 20.
        touch(v.findViewById(R.id.brightbar), MotionEvent.ACTION_DOWN, 1);
        touch(v.findViewById(R.id.brightbar), MotionEvent.ACTION_UP, 1);
        assertEquals(20, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 0));

        int[] shortcuts = {R.id.galery, R.id.camera, R.id.calculator, R.id.clock};
        // Before the apps are installed, each shortcut only toasts its label, in APPS order.
        for (int i = 0; i < 4; i++) {
            v.findViewById(shortcuts[i]).performClick();
            assertEquals("Can't open " + APPS[i], ShadowToast.getTextOfLatestToast());
        }
        v.findViewById(R.id.apps).performClick();
        assertNotNull(started(new ComponentName(app, ApA.class) + ""));
        v.findViewById(R.id.rate).performClick();
        assertEquals("Rate Us !!!!!", ShadowToast.getTextOfLatestToast());

        installApps(); // on the first launch that finds them, ct already opens them
        v = start().getSupportFragmentManager().findFragmentById(R.id.fragment_ct).getView();
        for (int i = 0; i < 4; i++) {
            v.findViewById(shortcuts[i]).performClick();
            // Each shortcut starts a MAIN intent aimed at that app's package.
            assertEquals("app." + APPS[i], started(Intent.ACTION_MAIN).getPackage());
        }
    }

    @Test
    public void prefManagerKeepsFirstLaunchUntilCleared() {
        // A new PrefManager reads what an earlier instance stored, so the flag lasts across
        // instances.
        assertTrue(new PrefManager(app).isFirstTimeLaunch());
        new PrefManager(app).setFirstTimeLaunch(false);
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
    }

    @Test
    public void oneSetSeekBarsLeaveTheIconAloneAfterBarMode() {
        // Starting with bool false means OneSet opens in bar mode, and the click below switches it
        // back to the icon.
        app.getSharedPreferences(OneSet.ONOFF, 0).edit().putBoolean("bool", false).commit();
        OneSet s = Robolectric.buildActivity(OneSet.class).setup().get();
        s.findViewById(R.id.checkBoxic).performClick();
        View icon = overlay(s);
        ((SeekBar) s.findViewById(R.id.width)).setProgress(150);
        // The width bar must not resize the icon window, which keeps WRAP_CONTENT.
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, icon.getLayoutParams().width);
    }

    @Test
    public void ctWithoutGrantsWritesNothingAndReleasesTorchOnDestroy() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        System.putInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 100);
        // Write-settings is denied, so the brightness and rotation settings must stay as they
        // were.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        org.robolectric.android.controller.ActivityController<IControl> c = Robolectric.buildActivity(IControl.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ct f = (ct) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_ct);
        View v = f.getView();
        touch(v.findViewById(R.id.brightbar), MotionEvent.ACTION_DOWN, 1);
        touch(v.findViewById(R.id.brightbar), MotionEvent.ACTION_UP, 1);
        assertEquals(100, System.getInt(app.getContentResolver(), System.SCREEN_BRIGHTNESS, 0));
        // The bar still dims this window to 20 out of 255, the same value the granted case wrote
        // to the setting.
        assertEquals(20 / 255f, c.get().getWindow().getAttributes().screenBrightness, 0); // the screen still dims
        int rotation = System.getInt(app.getContentResolver(), System.ACCELEROMETER_ROTATION, 0);
        v.findViewById(R.id.lock).performClick();
        assertEquals(rotation, System.getInt(app.getContentResolver(), System.ACCELEROMETER_ROTATION, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Notification-policy access is not granted, so the ringer stays normal.
        v.findViewById(R.id.dd).performClick(); // no do-not-disturb access
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // From silent, the sound button leaves the mode unchanged in this case.
        v.findViewById(R.id.sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        v.findViewById(R.id.torch).performClick();
        android.hardware.Camera cam = f.camera;
        // Destroying the activity must release the camera the torch opened.
        c.destroy();
        assertTrue(shadowOf(cam).isReleased());
    }
}
