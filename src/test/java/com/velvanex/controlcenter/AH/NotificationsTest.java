package com.velvanex.controlcenter.AH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvanex.controlcenter.IControl;
import com.velvanex.controlcenter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications: IControl's "Msg" receiver writing the sanketha store, and RecAdapter reading it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void notice(String pkg, String title, String text, String status) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Msg").putExtra("package", pkg)
                .putExtra("title", title).putExtra("text", text).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (Contact c : new sanketha(app).getAllContacts()) {
            rows.add(c.getName() + "|" + c.getPhoneNumber() + "|" + c.getTotal());
        }
        return rows;
    }

    @Test
    public void msgReceiverAddsOncePerPackageAndRemovesEveryRow() {
        Robolectric.buildActivity(IControl.class).setup();
        notice("com.ex.chat", "Ann", "Hi", "add");
        notice("com.android.vending", "Update", "1 app", "add");
        notice("com.android.providers.downloads", "Done", "a.zip", "add");
        notice("com.ex.mail", "Bob", "Mail", "add");
        assertEquals(Arrays.asList("com.ex.chat|Ann|Hi", "com.ex.mail|Bob|Mail"), stored());

        notice("com.ex.chat", "Ann", "Hi again", "add"); // already stored: taken as a cancel
        assertEquals(Arrays.asList("com.ex.mail|Bob|Mail"), stored());

        new sanketha(app).addContact(new Contact("com.ex.mail", "Bob", "Older"));
        notice("com.ex.mail", "Bob", "Mail", "remove");
        assertEquals(new ArrayList<String>(), stored());
    }

    @Test
    public void recAdapterShowsLabelIconTextAndDeletesRow() {
        FavouriteAppsTest.install("com.ex.chat", "Chat");
        sanketha store = new sanketha(app);
        store.addContact(new Contact("com.ex.chat", "Ann", "Hi"));
        store.addContact(new Contact("com.ex.removed", "Bob", "Yo"));
        final List<Boolean> changed = new ArrayList<>();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecAdapter(app, store.getAllContacts(), changed::add));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View chat = list.getChildAt(0), removed = list.getChildAt(1);
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.appname)).getText().toString());
        assertEquals("Hi", ((TextView) chat.findViewById(R.id.appnoty)).getText().toString());
        assertNotNull(((ImageView) chat.findViewById(R.id.appicon)).getDrawable());
        assertEquals("(unknown)", ((TextView) removed.findViewById(R.id.appname)).getText().toString());
        assertEquals("Yo", ((TextView) removed.findViewById(R.id.appnoty)).getText().toString());

        removed.findViewById(R.id.apcan).performClick();
        assertEquals(Arrays.asList(true), changed);
        assertEquals(Arrays.asList("com.ex.chat|Ann|Hi"), stored());
    }
}
