/*
 * Shows the stored events in a plain list and opens dialogs to add or view them. The rows are read
 * once in onCreate, and list position n matches element n of events, so a tap can look up that
 * event's id.
 */
package com.velvanex.controlcenter.AH;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.velvanex.controlcenter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored events, each as its title and date. Add opens CustomDialogClass, and tapping an
 * event opens CustomDialogClass2 to show or delete it; both restart this screen afterwards.
 */
public class Events extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        Toolbar toolbar = findViewById(R.id.toolevents);
        toolbar.setTitle("Events");

        // Kept final so the click listener can map a tapped position back to its event.
        final List<Contact2> events = new DatabaseHandler(this).getAllContacts();
        List<String> rows = new ArrayList<String>();
        for (Contact2 event : events) {
            // the stored name carries a colour index after '@'
            String name = event.getName();
            // Cuts the name at its last '@', so "Meeting@3" shows as "Meeting" above the date,
            // which is stored in the phone-number field.
            rows.add(name.substring(0, name.lastIndexOf("@")) + "\n" + event.getPhoneNumber());
        }
        ListView list = findViewById(R.id.eventlist);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row id is passed on; the dialog works from that id.
                new CustomDialogClass2(Events.this, events.get(position).getID()).show();
            }
        });

        Button add = findViewById(R.id.addevent);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialogClass(Events.this).show();
            }
        });
    }
}
