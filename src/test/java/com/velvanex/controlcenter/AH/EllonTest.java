/*
 * Drives the Ellon service through the windows it adds. start() builds the service and idles, and
 * open() swipes the trigger and returns the newest window as the panel. AsyncTask work runs
 * inline, so the media-store song queries finish before the panel opens; one test swaps in an
 * executor that never runs them. Each test seeds preference files, songs, stored notifications or
 * permission grants before starting the service. It then checks window counts, system settings,
 * started intents and player state. Closing the panel is animated, so its window remains for 500
 * ms after a close, and tests advance the clock past that before counting windows.
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Ellon started as IControl starts it after the overlay grant, driven through its windows. */
@RunWith(RobolectricTestRunner.class)
public class EllonTest {
    /**
     * Shared by every helper, so preference files, content and system services all belong to the
     * same application the service runs in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance. Its view list is in the order views were added: index 0 is the
     * trigger and the last entry is the newest window.
     */
    private final ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));

    @Before
    public void setUp() {
        // Runs each AsyncTask body on the calling thread as soon as it is submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the song queries run at once
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Idling right after the start command runs any posted work, so the trigger window is present
     * before the test looks for it.
     */
    private ServiceController<Ellon> start() {
        ServiceController<Ellon> c = Robolectric.buildService(Ellon.class).create().startCommand(0, 1);
        after(0);
        return c;
    }

    /**
     * Advances the paused main looper clock by ms and runs every task that falls due. With 0 it
     * only runs what is already queued.
     */
    private static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Mode 0 is MODE_PRIVATE. The caller must commit the editor, or the service never sees the
     * values.
     */
    private SharedPreferences.Editor prefs(String name) {
        return app.getSharedPreferences(name, 0).edit();
    }

    /**
     * The caller supplies the default, so an absent setting can be read as whatever value makes
     * the assertion meaningful.
     */
    private int setting(String name, int missing) {
        return Settings.System.getInt(app.getContentResolver(), name, missing);
    }

    /**
     * The cast holds because every window added through the window manager carries
     * WindowManager.LayoutParams.
     */
    private static WindowManager.LayoutParams lp(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Event and down time are both 0. No looper idle follows, so posted effects wait for after().
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Swipes up on the trigger and returns the panel window. */
    private View open(int triggerId) {
        View trigger = wm.getViews().get(0).findViewById(triggerId);
        touch(trigger, MotionEvent.ACTION_DOWN, 10, 40);
        touch(trigger, MotionEvent.ACTION_MOVE, 10, 5);
        touch(trigger, MotionEvent.ACTION_UP, 10, 0);
        after(0);
        return wm.getViews().get(wm.getViews().size() - 1);
    }

    /**
     * Stores id 1 and the package in the given file, the way the shortcut buttons read them. It
     * then registers a launcher activity so the package resolves to a launch intent.
     */
    private void launchable(String prefsFile, String pkg) {
        prefs(prefsFile).putInt("id", 1).putString("name", pkg).commit();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** Inserts a 3 s song without album art; the media store picks its file path (DATA). */
    private DataSource addSong(String file) {
        ContentValues v = new ContentValues();
        v.put(Media.DISPLAY_NAME, file);
        v.put(Media.TITLE, file);
        v.put(Media.ARTIST, "artist");
        v.put(Media.ALBUM, "album");
        v.put(Media.ALBUM_ID, 7);
        v.put(Media.IS_MUSIC, 1);
        try (Cursor c = app.getContentResolver().query(app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v),
                new String[] {Media.DATA}, null, null, null)) {
            c.moveToFirst();
            DataSource data = DataSource.toDataSource(c.getString(0));
            ShadowMediaPlayer.addMediaInfo(data, new ShadowMediaPlayer.MediaInfo(3000, 0));
            return data;
        }
    }

    /**
     * The stored "y" ends up as the button window's x. In strip mode the NOIC values give x 30,
     * width 200 and height 100.
     */
    @Test
    public void triggerIsButtonOrStripFromPrefs() {
        prefs(Ellon.ICON).putInt("y", 70).commit();
        ServiceController<Ellon> c = start();
        assertEquals(70, lp(wm.getViews().get(0).findViewById(R.id.vvv).getRootView()).x);
        c.destroy();
        assertTrue(wm.getViews().isEmpty());

        prefs(Ellon.ONOFF).putBoolean("bool", false).commit();
        prefs(Ellon.NOIC).putInt("y", 30).putInt("width", 200).putInt("height", 100).commit();
        start();
        WindowManager.LayoutParams strip = lp(wm.getViews().get(0).findViewById(R.id.swipe_detector).getRootView());
        assertEquals("30 200 100", strip.x + " " + strip.width + " " + strip.height);
    }

    /**
     * Repeats nine opens and rotates the three ways of closing: the halfasasa click when close % 3
     * is 1, a tap on pppp when it is 2, and the back key when it is 0. The trigger button is
     * hidden while the panel is open, and the pager starts on page 1.
     */
    @Test
    public void panelOpensOnSwipeAndEachCloseRemovesIt() {
        Ellon e = start().get();
        View button = wm.getViews().get(0).findViewById(R.id.vvv);
        for (int close = 1; close <= 9; close++) {
            View panel = open(R.id.vvv);
            assertEquals(2, wm.getViews().size());
            assertEquals(View.GONE, button.getVisibility());
            assertEquals(1, ((ViewPager) panel.findViewById(R.id.pager)).getCurrentItem());
            // The clock, meridiem and date fields together must match this pattern in the US
            // locale at the current time.
            assertEquals(new SimpleDateFormat("h : mm a d-M-yyyy", Locale.US).format(new java.util.Date()),
                    text(panel, R.id.timeer) + " " + text(panel, R.id.when) + " " + text(panel, R.id.dateer));
            if (close % 3 == 0) {
                panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (close % 3 == 1) {
                panel.findViewById(R.id.halfasasa).performClick();
            } else {
                touch(panel.findViewById(R.id.pppp), MotionEvent.ACTION_DOWN, 10, 40);
                touch(panel.findViewById(R.id.pppp), MotionEvent.ACTION_UP, 10, 40);
            }
            // Only the ninth close leaves mInterstitialAd set; after the first eight it is still
            // null.
            assertEquals(close == 9, e.mInterstitialAd != null); // every ninth close asks for an ad
            // After 499 ms the panel window is still there; at 500 ms it is removed and the
            // trigger shows again.
            after(499);
            assertEquals(2, wm.getViews().size()); // still sliding out
            after(1);
            assertEquals(1, wm.getViews().size());
            assertEquals(View.VISIBLE, button.getVisibility());
        }
    }

    /**
     * The brightness mode starts at 1, so the auto button turns it to 0. The files array lines up
     * with the first four ids: gallery uses app0, clock app1, calculator app2 and camera app3,
     * while rate, at index 4, opens the store page.
     */
    @Test
    public void controlsToggleTheSystemAndShortcutsLaunch() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        boolean wifiWas = wifi.isWifiEnabled();
        boolean btWas = bt.isEnabled();
        int[] ids = {R.id.galery, R.id.clock, R.id.calculator, R.id.camera, R.id.rate};
        String[] files = {Ellon.MY_PREFS_NAME, Ellon.MY_PREFS_NAME4, Ellon.MY_PREFS_NAME3, Ellon.MY_PREFS_NAME2};
        for (int i = 0; i < files.length; i++) {
            launchable(files[i], "org.example.app" + i);
        }
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        Ellon e = start().get();
        View panel = open(R.id.vvv);
        // The clicks run in this order, so the ringer ends silent: sound first sets vibrate, and
        // dd then sets silent.
        for (int id : new int[] {R.id.wifi, R.id.bluetooth, R.id.sound, R.id.dd, R.id.lock, R.id.auto, R.id.torch}) {
            panel.findViewById(id).performClick();
        }
        assertEquals(!wifiWas, wifi.isWifiEnabled());
        assertEquals(!btWas, bt.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode()); // sound: vibrate, then dnd: silent
        panel.findViewById(R.id.sound).performClick(); // back to normal, and the silent button follows
        assertEquals(R.drawable.icondd, shadowOf(((ImageView) panel.findViewById(R.id.dd)).getDrawable()).getCreatedFromResId());
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE, 1));
        // The first torch click leaves the camera previewing, and the second clears the field to
        // null.
        assertTrue(shadowOf(e.camera).isPreviewing());
        panel.findViewById(R.id.torch).performClick();
        assertNull(e.camera);
        SeekBar bar = (SeekBar) panel.findViewById(R.id.brightbar2);
        // Releasing the bar at half its width writes the progress, which is above 100, straight
        // into SCREEN_BRIGHTNESS.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5);
        assertTrue(bar.getProgress() > 100);
        assertEquals(bar.getProgress(), setting(Settings.System.SCREEN_BRIGHTNESS, 0));
        panel.findViewById(R.id.apps).performClick();
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The first click uses the panel that is already open and the rest reopen it. 510 ms
        // covers the 500 ms close, so only the trigger window remains.
        for (int i = 0; i < ids.length; i++) {
            (i == 0 ? panel : open(R.id.vvv)).findViewById(ids[i]).performClick();
            after(510);
            assertEquals(1, wm.getViews().size());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(i < files.length ? "org.example.app" + i : "https://play.google.com/store/apps/details?id=com.velvanex.controlcenter",
                    i < files.length ? started.getComponent().getPackageName() : started.getDataString());
        }
    }

    /**
     * The night button starts Myservice2 and sets the PREEJ flag. Building that service from the
     * started intent adds a window that fills the height, passes touches through and is tinted a
     * translucent dark colour. A second click stops the service and clears the flag, and
     * destroying the service removes the window.
     */
    @Test
    public void nightButtonStartsAndStopsTheDarkWindow() {
        start();
        View night = open(R.id.vvv).findViewById(R.id.night);
        night.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Myservice2.class.getName(), started.getComponent().getClassName());
        assertTrue(app.getSharedPreferences(Ellon.PREEJ, 0).getBoolean("bool", false));
        ServiceController<Myservice2> service = Robolectric.buildService(Myservice2.class, started).create().startCommand(0, 1);
        after(0);
        View dark = wm.getViews().get(wm.getViews().size() - 1);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp(dark).height);
        assertTrue((lp(dark).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        int color = ((ColorDrawable) dark.getBackground()).getColor();
        assertTrue(Color.alpha(color) > 0 && Color.alpha(color) < 255 && Color.red(color) < 64);

        night.performClick();
        assertEquals(Myservice2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(wm.getViews().contains(dark));
        assertFalse(app.getSharedPreferences(Ellon.PREEJ, 0).getBoolean("bool", true));
    }

    /**
     * Two notifications are stored, one from an installed app labelled Chat and one from a package
     * that is not installed. The row shows the app label, or "(unknown)" when the package cannot
     * be found, followed by the text.
     */
    @Test
    public void panelListsStoredNotificationsAndADeleteRemovesOne() {
        FavouriteAppsTest.install("com.ex.chat", "Chat");
        NotificationHandler store = new NotificationHandler(app);
        store.addContact(new Contact("com.ex.chat", "Ann", "Hi"));
        store.addContact(new Contact("com.ex.gone", "Bob", "Yo"));
        start();
        RecyclerView list = open(R.id.vvv).findViewById(R.id.recnoty);
        assertEquals(2, list.getAdapter().getItemCount());
        View chat = list.getChildAt(0);
        assertEquals("Chat: Hi", text(chat, R.id.appname) + ": " + text(chat, R.id.appnoty));
        // The apcan delete removes the row from the adapter and the record from the store. The
        // record left is com.ex.gone, the package given as the first constructor argument, which
        // getName() returns.
        chat.findViewById(R.id.apcan).performClick();
        after(0);
        assertEquals(1, list.getAdapter().getItemCount());
        View gone = list.getChildAt(0);
        assertEquals("(unknown): Yo", text(gone, R.id.appname) + ": " + text(gone, R.id.appnoty));
        List<Contact> left = store.getAllContacts();
        assertEquals("1 com.ex.gone", left.size() + " " + left.get(0).getName());
    }

    /**
     * The native graphics mode makes BitmapFactory decode for real, so a song without album art
     * falls back to the colorfull drawable. The list shows the titles without the extension.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real BitmapFactory: a missing album art decodes to null
    public void playerPlaysPausesMovesSeeksAndAdvances() {
        DataSource alpha = addSong("alpha.mp3");
        DataSource beta = addSong("beta.mp3");
        addSong("gamma.mp3");
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        start();
        View panel = open(R.id.vvv);
        ListView list = (ListView) panel.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        assertEquals("gamma", list.getItemAtPosition(2));
        // The first play press loads the first song and swaps the icon to pause. A list click at
        // position 1 switches to beta and plays it.
        panel.findViewById(R.id.btnPlay).performClick(); // the first press loads the first song
        assertTrue(player[0].isPlaying());
        assertEquals(R.drawable.pause, shadowOf(((ImageView) panel.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
        list.performItemClick(null, 1, 1);
        assertTrue(player[0].isPlaying());
        assertEquals("beta", text(panel, R.id.name));
        assertEquals(beta, shadowOf(player[0]).getDataSource());
        ImageView art = (ImageView) panel.findViewById(R.id.imagec);
        assertTrue(((BitmapDrawable) art.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.colorfull)));

        // Pausing after 1000 ms and resuming continues from 1000, not from the start.
        after(1000);
        panel.findViewById(R.id.btnPlay).performClick();
        assertFalse(player[0].isPlaying());
        panel.findViewById(R.id.btnPlay).performClick();
        assertTrue(player[0].isPlaying());
        assertEquals(1000, player[0].getCurrentPosition());

        // next and pre wrap around the list: from gamma next goes to alpha, and pre goes back to
        // gamma.
        panel.findViewById(R.id.next).performClick();
        assertEquals("gamma", text(panel, R.id.name));
        panel.findViewById(R.id.next).performClick();
        assertEquals("alpha", text(panel, R.id.name));
        panel.findViewById(R.id.pre).performClick();
        assertEquals("gamma", text(panel, R.id.name));
        assertTrue(player[0].isPlaying());

        SeekBar bar = (SeekBar) panel.findViewById(R.id.brightbar);
        // Each step of seek-bar progress is 30 ms, so on the 3000 ms song a progress of 50 would
        // seek to 1500 ms.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5);
        after(0);
        assertTrue(bar.getProgress() > 20);
        assertEquals(bar.getProgress() * 30, player[0].getCurrentPosition());

        // When gamma completes, playback moves to the next song and wraps to alpha, which keeps
        // playing.
        after(3000); // gamma ends, the list wraps to alpha
        assertEquals("alpha", text(panel, R.id.name));
        assertEquals(alpha, shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
    }

    /**
     * Uses strip mode with one stored gallery app and no songs. The panel still opens, its
     * controls report their word, its shortcuts launch, and the player buttons do nothing when
     * there is nothing to play.
     */
    @Test
    public void emptyLibraryAndStripModeStillServeThePanel() {
        prefs(Ellon.ONOFF).putBoolean("bool", false).commit();
        launchable(Ellon.MY_PREFS_NAME, "org.example.gallery");
        start();
        View panel = open(R.id.swipe_detector);
        assertEquals(2, wm.getViews().size());
        panel.findViewById(R.id.wifi).performClick();
        assertTrue(text(panel, R.id.ssss).startsWith("Wifi : "));
        panel.findViewById(R.id.galery).performClick();
        after(510);
        assertEquals(1, wm.getViews().size());
        assertEquals("org.example.gallery", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        open(R.id.swipe_detector).findViewById(R.id.rate).performClick();
        after(510);
        assertEquals(1, wm.getViews().size());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        View player = open(R.id.swipe_detector);
        for (int id : new int[] {R.id.pre, R.id.btnPlay, R.id.next}) {
            player.findViewById(id).performClick(); // no songs: nothing to play or step to
        }
        assertEquals("", text(player, R.id.name));
    }

    /**
     * A plain click on the trigger opens the panel too. A back key during the slide-out, followed
     * by an immediate reopen, must leave just the trigger and the new panel. The first close's
     * delayed removal must not take the second panel.
     */
    @Test
    public void tappedTriggersStayAndQuickClosesOrReopensLeaveOnePanel() {
        ServiceController<Ellon> c = start();
        View button = wm.getViews().get(0).findViewById(R.id.vvv);
        button.performClick();
        View first = wm.getViews().get(1);
        assertEquals(View.GONE, button.getVisibility());
        first.findViewById(R.id.halfasasa).performClick();
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closed again while it slides out
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick(); // and reopened at once
        View second = wm.getViews().get(2);
        after(500);
        assertEquals(Arrays.asList(button.getRootView(), second), wm.getViews());
        // Destroy removes every window once the 510 ms have passed.
        c.destroy();
        after(510);
        assertTrue(wm.getViews().isEmpty());

        prefs(Ellon.ONOFF).putBoolean("bool", false).commit();
        start();
        View strip = wm.getViews().get(0);
        // A strip click followed by a close, repeated twice, always returns to the single strip
        // window.
        for (int i = 0; i < 2; i++) {
            strip.findViewById(R.id.swipe_detector).performClick();
            assertEquals(2, wm.getViews().size());
            wm.getViews().get(1).findViewById(R.id.halfasasa).performClick();
            after(500);
            assertEquals(Collections.singletonList(strip), wm.getViews());
        }
    }

    @Test
    public void panelOpenedBeforeTheSongQueriesEndListsNoSongs() {
        // The executor drops every task, so the song queries never finish and the list stays empty
        // even though a song exists.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        addSong("alpha.mp3");
        start();
        assertEquals(0, ((ListView) open(R.id.vvv).findViewById(R.id.list)).getCount());
    }

    /**
     * After destroy the player must be in the END state, the camera must be cleared, and tickCount
     * must not grow over the next second.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void destroyReleasesThePlayerTheTorchAndTheTicks() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        addSong("alpha.mp3");
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ServiceController<Ellon> c = start();
        View panel = open(R.id.vvv);
        panel.findViewById(R.id.btnPlay).performClick();
        panel.findViewById(R.id.torch).performClick();
        assertTrue(player[0].isPlaying() && c.get().camera != null);
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertNull(c.get().camera);
        int ticks = c.get().tickCount;
        after(1000);
        assertEquals(ticks, c.get().tickCount);
    }

    /**
     * Write-settings access is denied and do-not-disturb access is not granted. Rotation and
     * brightness keep their values, dd leaves the ringer normal, and sound leaves silent
     * unchanged.
     */
    @Test
    public void withoutGrantsTheSettingAndSilentControlsChangeNothing() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        int rotation = setting(Settings.System.ACCELEROMETER_ROTATION, 0);
        start();
        View panel = open(R.id.vvv);
        panel.findViewById(R.id.lock).performClick();
        assertEquals(rotation, setting(Settings.System.ACCELEROMETER_ROTATION, 0));
        SeekBar bar = (SeekBar) panel.findViewById(R.id.brightbar2);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5);
        assertEquals(100, setting(Settings.System.SCREEN_BRIGHTNESS, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        panel.findViewById(R.id.dd).performClick(); // no do-not-disturb access
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        panel.findViewById(R.id.sound).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }
}
