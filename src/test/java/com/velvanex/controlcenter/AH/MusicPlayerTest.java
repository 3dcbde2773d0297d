/*
 * Drives the cm fragment inside a live IControl and checks the BackgroundSoundService playback it
 * starts. song() puts songs into the MediaStore, and idle() advances the main looper so cm's tick
 * and the service's progress broadcasts run. Robolectric only records the intents cm starts or
 * stops services with, so startService() pops the latest one and runs the service on it by hand.
 * Later commands go to the same controller with a rising start id, and a stop is followed by
 * destroy(). The chosen song lives as "index" in the MyPrefs preferences, which several tests read
 * back.
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvanex.controlcenter.IControl;
import com.velvanex.controlcenter.R;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** cm as IControl hosts it, gg, and the playback of BackgroundSoundService that cm starts. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * Robolectric's application for the running test; its content resolver, preferences and system
     * services are the shadowed ones that every helper and assertion reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root view of the fragment_cm fragment, set by openCm; click, text and seekToMiddle read it,
     * so each test must call openCm first.
     */
    private View cm;

    /** Stores a song (the provider picks its DATA path) and tells MediaPlayer's shadow about it. */
    private String song(String file, String title, int ms) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
            // Assumes the row just inserted is found; an empty cursor would make getString fail.
            c.moveToFirst();
            String path = c.getString(0);
            // MediaInfo takes the duration in ms and a preparation delay of 0, so the shadow
            // player reports that duration and prepares at once; 100000 gives a 100 s song.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
            return path;
        }
    }

    private void openCm(boolean grant) {
        if (grant) {
            // Granted before the activity is built, because cm asks for the permission as it
            // starts (see withoutStorageGrantCmAsksForIt).
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // setup() takes IControl through create, start, resume and visible, so cm's view exists
        // and is attached when this returns.
        IControl activity = Robolectric.buildActivity(IControl.class).setup().get();
        cm = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_cm).getView();
    }

    private void click(int id) {
        cm.findViewById(id).performClick();
    }

    /** Starts the service on the intent cm last started it with, as Android would. */
    private ServiceController<BackgroundSoundService> startService() {
        // getNextStartedService removes the intent from Robolectric's queue, so each call consumes
        // one start; with none queued it returns null and the next line fails.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundSoundService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1; later commands to the same service pass ids 2 and 3.
        return Robolectric.buildService(BackgroundSoundService.class, intent).create().startCommand(0, 1);
    }

    private static MediaPlayer player(ServiceController<BackgroundSoundService> service) {
        // Reads the service's private mediaPlayer field; it is null when the service made no
        // player, as when the file fails to open.
        return ReflectionHelpers.getField(service.get(), "mediaPlayer");
    }

    private void idle(int ms) {
        // Runs every main-looper message due within the next ms milliseconds, moving the shadow
        // clock forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the middle of cm's seek bar. */
    private void seekToMiddle() {
        SeekBar bar = cm.findViewById(R.id.brightbar);
        // Centre of the track between the paddings: with width 200 and paddings of 10, x = 10 +
        // (200 - 10 - 10) / 2 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, y 5, form a tap, so the bar jumps to the
        // progress under x.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private String text() {
        return ((TextView) cm.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void withoutStorageGrantCmAsksForIt() {
        song("a.mp3", "Alpha", 100000);
        openCm(false);
        assertTrue(ShadowToast.showedToast("Requires read storage permission"));
        assertEquals("", text());
    }

    @Test
    public void playProgressPauseSeekNextPrevAndStop() {
        String[] paths = {song("a.mp3", "Alpha", 100000), song("b.mp3", "beta", 200000)};
        openCm(true);
        idle(200); // no service runs yet: the tick keeps the shown name
        assertEquals("a.mp3", text());

        // The window count before play lets the check below show that starting the service with a
        // song adds no window.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        int screens = windows.getViews().size();
        click(R.id.btnPlay);
        ServiceController<BackgroundSoundService> service = startService();
        assertTrue(player(service).isPlaying());
        assertEquals(DataSource.toDataSource(paths[0]), shadowOf(player(service)).getDataSource());
        assertEquals(screens, windows.getViews().size()); // no overlay
        // Makes the shadow ActivityManager list BackgroundSoundService as running, so any
        // running-service query cm makes from here sees it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackgroundSoundService.class);
        ShadowActivityManager am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setServices(Collections.singletonList(running));

        // Progress broadcasts move cm's seek bar: 10 s of 100 s.
        idle(10500);
        // The bar's range is 0 to 100 (see emptyLibraryStillOpensCm), so 10 s played of a 100 s
        // song gives progress 10.
        assertEquals(10, ((SeekBar) cm.findViewById(R.id.brightbar)).getProgress());
        assertEquals("a.mp3", text());

        // A tap in the middle of the bar seeks the service to half the song.
        seekToMiddle();
        // The tap reaches the service as another start intent, delivered to the same instance with
        // start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Half of the 100000 ms song.
        assertEquals(50000, player(service).getCurrentPosition());

        // next 0 -> 1, next wraps to 0, prev wraps to 1, prev 1 -> 0.
        int[][] steps = {{R.id.next, 1}, {R.id.next, 0}, {R.id.pre, 1}, {R.id.pre, 0}};
        // Each step clicks, expects cm to stop the service, destroys it by hand because
        // Robolectric does not, then starts the replacement cm queued and checks it plays the
        // stored index.
        for (int[] step : steps) {
            // Lets the previous step's pending messages run before the next click.
            idle(3000);
            click(step[0]);
            assertEquals(BackgroundSoundService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
            MediaPlayer old = player(service);
            service.destroy();
            // END shows the old player was released when its service was destroyed.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
            service = startService();
            String file = step[1] == 0 ? "a.mp3" : "b.mp3";
            // Mode 0 is MODE_PRIVATE; the default -1 would show that no index was stored.
            assertEquals(step[1], app.getSharedPreferences("MyPrefs", 0).getInt("index", -1));
            assertEquals(DataSource.toDataSource(paths[step[1]]), shadowOf(player(service)).getDataSource());
            assertTrue(player(service).isPlaying());
            idle(200);  // the new service's first progress message names its song
            assertEquals(file, text());
        }

        // Play again pauses.
        click(R.id.btnPlay);
        // Start id 3: the pause reaches the same service as one more start intent.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        MediaPlayer player = player(service);
        assertFalse(player.isPlaying());

        // Stopping the service stops the music and its broadcasts.
        final int[] sent = {0};
        // Registered for the action this test treats as the service's progress broadcast, so any
        // such broadcast after destroy would be counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0]++;
            }
        }, new IntentFilter("GPSLocationUpdates"));
        service.destroy();
        // Gives any leftover delayed messages 3000 ms to run; a count of 0 means the destroyed
        // service sent nothing more.
        idle(3000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, sent[0]);
    }

    @Test
    public void pickerListsSongsAndStoresTheTappedIndex() {
        // Inserted b before a, yet the list shows a first: the order does not follow insertion.
        song("b.mp3", "beta", 200000);
        song("a.mp3", "Alpha", 100000);
        openCm(true);
        click(R.id.name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp3", list.getAdapter().getItem(0));
        assertEquals("b.mp3", list.getAdapter().getItem(1));

        // Taps row 1 (b.mp3) with id 1; cm is expected to store 1, stop the service and ask for
        // play to be pressed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, app.getSharedPreferences("MyPrefs", 0).getInt("index", -1));
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The toast text ends with the stored index, 1.
        assertEquals("Please press play/pause Button to play the song1", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        click(R.id.imagec);
        // imagec opens a new dialog rather than reshowing the closed picker.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyLibraryStillOpensCm() {
        openCm(true);
        assertEquals("", text());
        // Even with no songs the bar keeps a range of 100.
        assertEquals(100, ((SeekBar) cm.findViewById(R.id.brightbar)).getMax());
    }

    @Test
    public void callsPauseAndResumeUntilTheServiceStops() {
        song("a.mp3", "Alpha", 100000);
        openCm(true);
        seekToMiddle(); // nothing plays: the seek loads the song, and the listener's idle report leaves it paused
        ServiceController<BackgroundSoundService> service = startService();
        MediaPlayer player = player(service);
        assertFalse(player.isPlaying());
        click(R.id.btnPlay);
        // The play press reaches the service as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(player.isPlaying());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the player and the return to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());
        service.destroy();
        // No longer listening: a call after the player is released changes nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aFileThatCannotOpenOrAStartWithoutAPathPlaysNothing() {
        // setDataSource on this path throws IOException("gone"), so the service is left with no
        // player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song("a.mp3", "Alpha", 100000)), new IOException("gone"));
        openCm(true);
        click(R.id.btnPlay);
        ServiceController<BackgroundSoundService> service = startService();
        assertNull(player(service));
        // Lets the service's delayed messages run with no player before it is destroyed.
        idle(2000);
        service.destroy();

        // As Ellon's apps button starts it: only the overlay, no player.
        ServiceController<BackgroundSoundService> bare = Robolectric.buildService(BackgroundSoundService.class,
                new Intent(app, BackgroundSoundService.class)).create().startCommand(0, 1);
        assertNull(player(bare));
        bare.destroy();
    }

    @Test
    public void nextAndPrevWithoutPlaybackStoreAndShowEachStep() {
        song("a.mp3", "Alpha", 100000);
        song("b.mp3", "beta", 200000);
        song("c.mp3", "gamma", 300000);
        openCm(true);
        // Three songs starting at index 0: next gives 1 then 2, and pre returns to 1, which the
        // check below encodes as i == 1 ? 2 : 1.
        String[][] steps = {{"next", "b.mp3"}, {"next", "c.mp3"}, {"pre", "b.mp3"}};
        for (int i = 0; i < steps.length; i++) {
            click(steps[i][0].equals("next") ? R.id.next : R.id.pre);
            assertEquals(i == 1 ? 2 : 1, app.getSharedPreferences("MyPrefs", 0).getInt("index", -1));
            assertEquals(steps[i][1], text());
            idle(3000);
        }
        // Nothing was playing, so none of the steps started the service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutASongAtTheStoredIndexTheControlsDoNothing() {
        for (int stored : new int[] {0, 3}) { // an empty library, then an index past its one song
            if (stored > 0) {
                song("a.mp3", "Alpha", 100000);
                // commit() writes synchronously, so cm reads 3 when it is built next; with one
                // song only index 0 exists.
                app.getSharedPreferences("MyPrefs", 0).edit().putInt("index", stored).commit();
            }
            // Each pass builds a fresh IControl and cm.
            openCm(true);
            click(R.id.pre);
            click(R.id.btnPlay);
            click(R.id.next);
            seekToMiddle();
            // All four controls left the start queue empty.
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void cmRegistersItsReceiverOnceAndDropsItAndItsTickWithItsView() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<IControl> activity = Robolectric.buildActivity(IControl.class).setup();
        // Reads cm's private receiver field to look it up in the manager's registry.
        Object receiver = ReflectionHelpers.getField(activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_cm), "mMessageReceiver");
        // LocalBroadcastManager's private map from each receiver to its registrations; the test
        // holds the live map, so later changes show in it.
        Map<?, List<?>> registered = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        idle(1000);
        // One registration after 1000 ms of ticks shows the tick does not register the receiver
        // again.
        assertEquals(1, registered.get(receiver).size());
        activity.destroy();
        idle(1000);
        // The key is gone once the view is destroyed, and no tick registers it again in the
        // following 1000 ms.
        assertNull(registered.get(receiver));
    }
}
