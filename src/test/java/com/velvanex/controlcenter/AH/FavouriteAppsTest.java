/*
 * Tests favourite-app storage in AppHandler and the three places that use it: the picker, the ApA
 * screen and the BackgroundSoundService overlay. Activity here is this package's picker class, not
 * the framework one, since no import names it. Every test first installs three launcher apps whose
 * icons are not bitmaps and makes AsyncTasks run inline. Tests then store rows with store, drive
 * clicks, and read results from Robolectric's queues of started activities and started or stopped
 * services. The overlay's windows are read through the window manager shadow after the main looper
 * has run.
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Html;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvanex.controlcenter.IControl;
import com.velvanex.controlcenter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Favourite apps: the picker, the ApA screen and the apps overlay, with launcher apps installed. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's view of started and stopped activities and services; each getNext call removes
     * the entry it returns.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /** Installs a launcher app with a label and the system's (adaptive, not bitmap) default icon. */
    static void install(String pkg, String label) {
        // Package-private and static so other tests in the package can install apps the same way.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN action and LAUNCHER category filter makes launcher-app queries return this
        // activity.
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        // getDefaultActivityIcon is not a BitmapDrawable, so screens showing these apps must turn
        // the icon into a bitmap themselves.
        shadowOf(pm).setApplicationIcon(pkg, pm.getDefaultActivityIcon());
    }

    @Before
    public void setUp() {
        install("com.ex.alpha", "Alpha");
        install("com.ex.beta", "Beta");
        install("com.ex.gamma", "Gamma");
        // Background icon and app loading runs at once on the test thread, so views are filled
        // when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void store(String... labelsAndPackages) {
        // Arguments are label and package pairs, so store("A", "p", "B", "q") adds two rows; an
        // odd count throws on the missing package.
        for (int i = 0; i < labelsAndPackages.length; i += 2) {
            new AppHandler(app).addContact(new ListItems(labelsAndPackages[i], null, labelsAndPackages[i + 1]));
        }
    }

    /** The picker's grid rows by label, sorted; the grid has three columns. */
    private static TreeMap<String, View> grid(Activity picker) {
        RecyclerView grid = picker.findViewById(R.id.rview);
        // The layout must be a GridLayoutManager; the cast fails otherwise.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // A TreeMap orders labels alphabetically; duplicate labels would keep only the last row.
        // Only laid-out children are counted.
        TreeMap<String, View> rows = new TreeMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.name)).getText().toString(), row);
        }
        return rows;
    }

    private static Object icon(View slot) {
        // Returns null when a slot shows no image; the cast fails if the view is not an ImageView.
        return ((ImageView) slot).getDrawable();
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pickerStoresTappedAppAndRemoveButtonDeletesSlot() {
        store("Alpha", "com.ex.alpha");
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // Alpha is stored, so slot app1 has an icon and checkBox1 shows, while slot 2 stays empty.
        assertNotNull(icon(picker.findViewById(R.id.app1)));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.checkBox1).getVisibility());
        assertNotEquals(View.VISIBLE, picker.findViewById(R.id.checkBox2).getVisibility());
        // The grid lists installed launcher apps minus the stored ones, including the app under
        // test's own "Control Center" entry.
        assertEquals(Arrays.asList("Beta", "Control Center", "Gamma"), new ArrayList<>(grid(picker).keySet()));

        // Tapping a grid row stores that app, finishes the picker and starts a new picker.
        grid(picker).get("Beta").performClick();
        assertTrue(picker.isFinishing());
        Intent reopen = shadowOf(picker).getNextStartedActivity();
        Activity again = Robolectric.buildActivity(Activity.class, reopen).setup().get();
        assertNotNull(icon(again.findViewById(R.id.app2)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.checkBox2).getVisibility());
        // Both stored apps are now missing from the grid, and Beta fills slot 2.
        assertEquals(Arrays.asList("Control Center", "Gamma"), new ArrayList<>(grid(again).keySet()));

        // checkBox1 deletes Alpha's row. Beta stays as the only row and the picker starts again.
        again.findViewById(R.id.checkBox1).performClick();
        List<ListItems> left = new AppHandler(app).getAllContacts();
        assertEquals("com.ex.beta", left.get(0).getPackname());
        assertEquals(1, left.size());
        assertEquals(Activity.class.getName(), cls(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void pickerRefusesAnEleventhApp() {
        // Ten rows for packages that are not installed reach the limit the toast names.
        for (int i = 0; i < 10; i++) store("Old " + i, "com.ex.removed" + i);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.checkBox52).getVisibility());
        assertNull(icon(picker.findViewById(R.id.app52))); // package not installed

        grid(picker).get("Alpha").performClick();
        // An eleventh pick toasts, writes nothing and does not restart the picker.
        assertEquals("Only 10 Apps can be added", ShadowToast.getTextOfLatestToast());
        assertEquals(10, new AppHandler(app).getContactsCount());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void apaFromAppsButtonShowsIconsAndLaunchesTappedApp() {
        store("Alpha", "com.ex.alpha", "Beta", "com.ex.beta");
        IControl home = Robolectric.buildActivity(IControl.class).setup().get();
        // Drains everything IControl starts on launch, so the next intent read is the one from the
        // apps button.
        while (shadowApp.getNextStartedActivity() != null) { }
        home.findViewById(R.id.apps).performClick();
        Intent toApA = shadowApp.getNextStartedActivity();
        assertEquals(ApA.class.getName(), cls(toApA));

        ApA apa = Robolectric.buildActivity(ApA.class, toApA).setup().get();
        // Icons may arrive through posted work, so idle before checking that the pw view is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, apa.findViewById(R.id.pw).getVisibility());
        // Both icons are bitmaps even though the installed icons were not, so ApA converts them.
        assertTrue(icon(apa.findViewById(R.id.i1)) instanceof BitmapDrawable);
        assertTrue(icon(apa.findViewById(R.id.i2)) instanceof BitmapDrawable);
        assertNull(icon(apa.findViewById(R.id.i3)));

        apa.findViewById(R.id.i3).performClick(); // no app stored there: nothing happens
        assertNull(shadowApp.getNextStartedActivity());
        apa.findViewById(R.id.i2).performClick();
        // The launch targets the .Main activity registered by install.
        assertEquals("com.ex.beta.Main", cls(shadowApp.getNextStartedActivity()));
        apa.findViewById(R.id.edit).performClick();
        // edit opens the picker.
        assertEquals(Activity.class.getName(), cls(shadowApp.getNextStartedActivity()));
    }

    private List<View> windows() {
        // Pending window adds and removes run on the main looper, so idle before reading the list.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Starts the service as Ellon's apps button does, with no extras. */
    private ServiceController<BackgroundSoundService> startOverlay() {
        ServiceController<BackgroundSoundService> overlay = Robolectric.buildService(BackgroundSoundService.class,
                new Intent(app, BackgroundSoundService.class)).create().startCommand(0, 1);
        // The overlay adds exactly one window.
        assertEquals(1, windows().size());
        return overlay;
    }

    @Test
    public void overlayShowsIconsAndItsSlotEditAndBackLeaveForTheirTargets() {
        store("Alpha", "com.ex.alpha", "Beta", "com.ex.beta");
        ServiceController<BackgroundSoundService> overlay = startOverlay();
        View window = windows().get(0);
        assertTrue(icon(window.findViewById(R.id.i2)) instanceof BitmapDrawable);
        assertTrue(window.findViewById(R.id.i2).getWidth() > 20); // a fifth of the row, not a few px
        window.findViewById(R.id.i3).performClick(); // empty tile: the overlay stays
        assertNull(shadowApp.getNextStoppedService());
        assertEquals(1, windows().size());
        // Tapping a stored app stops this service and Ellon, starts Ellon again and launches the
        // app, in that queue order.
        window.findViewById(R.id.i2).performClick();
        assertEquals(BackgroundSoundService.class.getName(), cls(shadowApp.getNextStoppedService()));
        assertEquals(Ellon.class.getName(), cls(shadowApp.getNextStoppedService()));
        assertEquals(Ellon.class.getName(), cls(shadowApp.getNextStartedService()));
        assertEquals("com.ex.beta.Main", cls(shadowApp.getNextStartedActivity()));
        overlay.destroy(); // as the system does for the stopped service
        // destroy removes the window, leaving none.
        assertTrue(windows().isEmpty());

        overlay = startOverlay();
        windows().get(0).findViewById(R.id.edit).performClick();
        Intent picker = shadowApp.getNextStartedActivity();
        assertEquals(Activity.class.getName(), cls(picker));
        // The picker is started from a service, so the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((picker.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        overlay.destroy();

        overlay = startOverlay();
        // Drains starts from earlier steps, so the next check sees only what the back key starts.
        while (shadowApp.getNextStartedService() != null) { }
        // Back on the overlay window removes it at once and starts Ellon.
        windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(windows().isEmpty());
        assertEquals(Ellon.class.getName(), cls(shadowApp.getNextStartedService()));
        overlay.destroy(); // the window is already gone: no second removal
    }

    @Test
    public void aTapOnAnUninstalledAppLaunchesNothingAndKeepsTheScreen() {
        store("Gone", "com.ex.gone");
        ServiceController<BackgroundSoundService> overlay = startOverlay();
        // The stored package is not installed, so the tap must not launch anything, stop the
        // service or close the window.
        windows().get(0).findViewById(R.id.i1).performClick();
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStoppedService());
        assertEquals(1, windows().size());
        overlay.destroy();

        // ApA built without an intent has to treat the same tap the same way.
        ApA apa = Robolectric.buildActivity(ApA.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        apa.findViewById(R.id.i1).performClick();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void pickerAndLaunchScanTakeAnAppWhoseLabelIsStyledText() {
        install("com.ex.styled", "Styled");
        // The installed record is changed in place, so the label the screens load is a bold
        // Spanned, not a plain String.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.ex.styled").applicationInfo.nonLocalizedLabel =
                Html.fromHtml("<b>Styled</b>", Html.FROM_HTML_MODE_LEGACY);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // The grid keys rows by their plain text, so the styled label still appears as "Styled".
        assertTrue(grid(picker).containsKey("Styled"));
        // This passes if IControl's setup finishes without throwing with that label installed.
        Robolectric.buildActivity(com.velvanex.controlcenter.IControl.class).setup(); // its launch scan
    }

    @Test
    public void updateContactRewritesNameAndPackageOfTheGivenRow() {
        store("Alpha", "com.ex.alpha", "Beta", "com.ex.beta");
        AppHandler db = new AppHandler(app);
        // Row IDs are read from rows in the order they were stored.
        int alpha = db.getAllContacts().get(0).getID();
        int beta = db.getAllContacts().get(1).getID();
        // updateContact returns the number of rows changed, 1 here, and must leave Beta's row as
        // it was.
        assertEquals(1, db.updateContact("Gamma", "com.ex.gamma", alpha));
        assertEquals("Gamma", db.getContact(alpha).getName());
        assertEquals("com.ex.gamma", db.getContact(alpha).getPackname());
        assertEquals("com.ex.beta", db.getContact(beta).getPackname());
    }
}
