/*
 * Drives the events feature end to end under Robolectric. Tests seed rows through DatabaseHandler
 * or add them through the add dialog, open Events, and read back its ListView. They click through
 * the detail and delete dialogs, then swipe open the panel that Ellon adds to the window manager.
 * Screens that restart themselves are followed by taking the next started intent and building a
 * fresh Events from it. The tests rely on Robolectric giving each test a new application, so the
 * database starts empty every time.
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.velvanex.controlcenter.IControl;
import com.velvanex.controlcenter.R;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The events list, its two dialogs and today's events in Ellon's panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // BitmapFactory.decodeStream(null) gives null as on a phone
public class EventsTest {
    /**
     * The application that the screens under test also use, so rows written here are the ones they
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same database the screens use, which lets tests seed rows before a screen starts
     * and count them afterwards.
     */
    private final DatabaseHandler db = new DatabaseHandler(app);

    private static Events open(Intent i) {
        // setup() runs create through resume, so views and adapters exist when this returns; a
        // null intent is allowed and gives the screen no extras.
        return Robolectric.buildActivity(Events.class, i).setup().get();
    }

    /** The Events screen that the given one started, and its rows. */
    private static List<String> reopened(android.app.Activity from) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call to
        // reopened needs its own restart of Events.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Events.class.getName(), next.getComponent().getClassName());
        ListView list = open(next).findViewById(R.id.eventlist);
        List<String> rows = new ArrayList<>();
        // Rows are compared through the adapter item's toString, which the tests expect to be the
        // name, a newline and the date, for example "Meeting\n05-Mar-2025".
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString());
        return rows;
    }

    private static Dialog shown() {
        // Dialogs created from posted work appear only after the main looper runs, so idle first
        // or getLatestDialog may return an older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static TextView text(Dialog d, int id) {
        return d.findViewById(id);
    }

    @Test
    public void eventsButtonListsStoredEvents() {
        // The text after the last @ is not shown in the list row, so "Meeting@3" is expected to
        // appear as plain "Meeting".
        db.addContact(new Contact2("Meeting@3", "05-Mar-2025", "room 4"));
        IControl main = Robolectric.buildActivity(IControl.class).setup().get();
        // Clicking em must start Events; reopened asserts the class of that intent before building
        // it.
        main.findViewById(R.id.em).performClick();
        assertEquals(Arrays.asList("Meeting\n05-Mar-2025"), reopened(main));
    }

    private static Dialog addDialog(Events e, String name, String desc) {
        e.findViewById(R.id.addevent).performClick();
        Dialog d = shown();
        text(d, R.id.esb).setText(name);
        text(d, R.id.eta).setText(desc);
        return d;
    }

    @Test
    public void addStoresTheEventWithItsColourAndPickedDate() {
        Events e = open(null);
        Dialog d = addDialog(e, "Party", "cake");
        Spinner sp = d.findViewById(R.id.spinner3); // Robolectric's setSelection reports no view
        // Spinner position 1 is reported through the listener by hand; the stored name later ends
        // in "@2", one more than the position.
        sp.getOnItemSelectedListener().onItemSelected(sp, sp.getAdapter().getView(1, null, sp), 1, 1);
        d.findViewById(R.id.eca3).performClick();
        // Clicking the date field opens a DatePickerDialog, which shown returns as the latest
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) shown();
        // Months are zero-based here, so month 2 with day 7 shows as "07-Mar-2025".
        picker.updateDate(2025, 2, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The date callback writes the field, so idle first or the text may still be empty when
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07-Mar-2025", text(d, R.id.eca3).getText().toString());
        d.findViewById(R.id.submit).performClick();
        Contact2 c = db.getAllContacts().get(0);
        // getPhoneNumber is expected to hold the date and getTotal the description.
        assertEquals("Party@2 07-Mar-2025 cake", c.getName() + " " + c.getPhoneNumber() + " " + c.getTotal());
        assertEquals(Arrays.asList("Party\n07-Mar-2025"), reopened(e));
    }

    @Test
    public void addWithAnEmptyFieldOnlyToasts() {
        Dialog d = addDialog(open(null), "Party", "");
        // Name and date are filled but the description is empty, so the submit must toast and
        // store nothing.
        text(d, R.id.eca3).setText("07-Mar-2025");
        d.findViewById(R.id.submit).performClick();
        assertEquals("PLEASE ENTER FILL ALL THE FIELDS", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getContactsCount());
    }

    @Test
    public void tapShowsTheEventAndDeleteRemovesIt() {
        db.addContact(new Contact2("Meeting@3", "05-Mar-2025", "room 4"));
        db.addContact(new Contact2("Lunch @ cafe@1", "06-Mar-2025", "cafe"));
        Events e = open(new Intent(app, Events.class));
        ListView list = e.findViewById(R.id.eventlist);
        // Position 1 is the second row in insertion order, "Lunch @ cafe", whose inner @ must
        // survive while only the trailing "@1" is dropped.
        list.performItemClick(null, 1, 0);
        Dialog d = shown();
        assertEquals("Lunch @ cafe DATE :      06-Mar-2025 cafe", text(d, R.id.event).getText() + " "
                + text(d, R.id.date).getText() + " " + text(d, R.id.desc).getText());
        // submit in the detail dialog only closes it; the list is not restarted.
        d.findViewById(R.id.submit).performClick();
        assertFalse(d.isShowing());
        list.performItemClick(null, 0, 0);
        // del on row 0 removes "Meeting", so the restarted list holds only the lunch row.
        shown().findViewById(R.id.del).performClick();
        assertEquals(Arrays.asList("Lunch @ cafe\n06-Mar-2025"), reopened(e));
    }

    @Test
    public void ellonPanelListsTodaysEventsOnly() {
        Locale.setDefault(Locale.GERMANY); // events keep US English dates whatever the device language
        // The overlay grant is given before the service starts, since the test reads the service's
        // windows from the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        ContentValues song = new ContentValues();
        song.put(Media.DISPLAY_NAME, "a.mp3");
        song.put(Media.TITLE, "A");
        song.put(Media.ARTIST, "B");
        song.put(Media.ALBUM, "C");
        song.put(Media.ALBUM_ID, 1);
        song.put(Media.IS_MUSIC, 1);
        // A music row is inserted into the media provider, then read back to get the DATA path the
        // provider filled in.
        Cursor c = app.getContentResolver().query(app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, song), null, null, null, null);
        c.moveToFirst(); // the provider sets DATA itself
        // MediaInfo gives that file a 1000 ms duration and no preparation delay, so a player
        // pointed at it can prepare in the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(c.getColumnIndex(Media.DATA))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run inline on the calling thread, so lists loaded in the background are
        // filled before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An event from a past date, which must not count as today's.
        db.addContact(new Contact2("Old@1", "01-Jan-2000", "gone"));
        Robolectric.buildService(Ellon.class).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The first window the service adds holds the vvv view that swipeUp touches.
        View trigger = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews().get(0).findViewById(R.id.vvv);

        View panel = swipeUp(trigger, wm);
        // Only the past event exists, so the list has no children and the norec note shows.
        assertEquals(0, ((RecyclerView) panel.findViewById(R.id.rec23)).getChildCount());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.norec).getVisibility());

        // Formatted with US month names to match how the test's rows store dates, whatever the
        // default locale.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        db.addContact(new Contact2("Gym @ 6@4", today, "legs"));
        // The event was added after the first swipe, so a second swipe is needed to read the new
        // data.
        panel = swipeUp(trigger, wm);
        RecyclerView rec = panel.findViewById(R.id.rec23);
        assertEquals(1, rec.getChildCount());
        assertEquals("Gym @ 6", ((TextView) rec.getChildAt(0).findViewById(R.id.appname)).getText().toString());
        // The "@4" suffix is expected to give the row the dot_light_screen1 background colour.
        assertEquals(app.getResources().getColor(R.color.dot_light_screen1),
                ((ColorDrawable) rec.getChildAt(0).findViewById(R.id.appicon).getBackground()).getColor());
        assertEquals(View.GONE, panel.findViewById(R.id.norec).getVisibility());
    }

    private static View swipeUp(View trigger, WindowManager wm) {
        // Only an ACTION_DOWN at (5, 5) is sent; the test expects that to open a new panel window.
        trigger.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        // The newest window is the panel this swipe just added.
        return views.get(views.size() - 1);
    }
}
