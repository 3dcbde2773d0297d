/*
 * Feeds "Msg" local broadcasts to a live IControl and reads back what its receiver stored through
 * NotificationHandler. The broadcasts are first sent by hand and then produced by
 * NotificationService from posted and removed StatusBarNotifications. Every send is followed by
 * idling the main looper, and stored() reloads all rows through a new NotificationHandler.
 */
package com.velvanex.controlcenter.AH;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.velvanex.controlcenter.IControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications: the listener sending "Msg", and IControl's receiver writing NotificationHandler. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void notice(String pkg, String title, String text, String status) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Msg").putExtra("package", pkg)
                .putExtra("title", title).putExtra("text", text).putExtra("status", status));
        // LocalBroadcastManager delivers on the main looper, so idling here runs the receiver
        // before the caller checks the rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (Contact c : new NotificationHandler(app).getAllContacts()) {
            // One row per contact as name|phone|total, which in the expected rows hold the
            // package, title and text.
            rows.add(c.getName() + "|" + c.getPhoneNumber() + "|" + c.getTotal());
        }
        return rows;
    }

    @Test
    public void msgReceiverAddsOncePerPackageAndRemovesEveryRow() {
        // The first activity is destroyed so only the second one's receiver remains; with both
        // registered each broadcast would be handled twice.
        Robolectric.buildActivity(IControl.class).setup().destroy(); // closed: it receives no more
        Robolectric.buildActivity(IControl.class).setup();
        notice("com.ex.chat", "Ann", "Hi", "add");
        // Notifications from com.android.vending and the downloads provider are ignored: only chat
        // and mail are stored.
        notice("com.android.vending", "Update", "1 app", "add");
        notice("com.android.providers.downloads", "Done", "a.zip", "add");
        notice("com.ex.mail", "Bob", "Mail", "add");
        assertEquals(Arrays.asList("com.ex.chat|Ann|Hi", "com.ex.mail|Bob|Mail"), stored());

        notice("com.ex.chat", "Ann", "Hi again", "add"); // already stored: taken as a cancel
        assertEquals(Arrays.asList("com.ex.mail|Bob|Mail"), stored());

        // A second row for the same package, so the remove below shows that every matching row
        // goes, not just one.
        new NotificationHandler(app).addContact(new Contact("com.ex.mail", "Bob", "Older"));
        notice("com.ex.mail", "Bob", "Mail", "remove");
        assertEquals(new ArrayList<String>(), stored());
    }

    @Test
    public void listenerSendsPostedAndRemovedNotificationsToIControl() {
        FavouriteAppsTest.install("com.ex.chat", "Chat");
        Robolectric.buildActivity(IControl.class).setup();
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Ann").setContentText("Hi").build();
        StatusBarNotification sbn = new StatusBarNotification("com.ex.chat", "com.ex.chat", 1, null, 0, 0, 0, n,
                Process.myUserHandle(), 0);
        listener.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.ex.chat|Ann|Hi"), stored());
        listener.onNotificationRemoved(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), stored());
        Notification bare = new Notification.Builder(app, "chat").setContentTitle("Ann").build(); // no text
        listener.onNotificationPosted(new StatusBarNotification("com.ex.chat", "com.ex.chat", 2, null, 0, 0, 0, bare,
                Process.myUserHandle(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A notification without text is stored with an empty text, not the string null.
        assertEquals(Arrays.asList("com.ex.chat|Ann|"), stored());
    }
}
