/*
 * Shows one stored event, looked up by the id given to the constructor, and lets the user close
 * the dialog or delete the event. onCreate reads the Contact2 row once, strips the colour suffix
 * from its name and fills the three text views. Deleting removes the row through DatabaseHandler
 * and relaunches the host activity from its own intent so that it is rebuilt.
 */
package com.velvanex.controlcenter.AH;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvanex.controlcenter.R;

import java.util.Calendar;
import java.util.List;

public class CustomDialogClass2 extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {
    public Activity c;
    public Dialog d;
    public Button yes, no;
    public String as;
    private Spinner sp;
    private String sss;
    private TextView nameText, dateText, descriptionText;
    private Calendar myCalendar;
    private int eventId;
    private ImageButton deleteButton;
    private DatabaseHandler db;
    private List<Contact> contacts;
    static String s;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        TextView tv = (TextView) view;

        // s is static and shared across instances; it keeps the last spinner label chosen.
        s = tv.getText().toString().trim();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public CustomDialogClass2(Activity a, int eventId) {
        super(a);
        this.c = a;
        this.eventId = eventId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete);
        yes = findViewById(R.id.submit);
        nameText = findViewById(R.id.event);
        dateText = findViewById(R.id.date);
        descriptionText = findViewById(R.id.desc);
        deleteButton = findViewById(R.id.del);
        db = new DatabaseHandler(c);
        Contact2 event = db.getContact(eventId);

        // the stored name carries a colour index after '@'
        String name = event.getName().substring(0, event.getName().lastIndexOf("@"));
        // Cuts the name at its last '@', so a stored "Meeting@3" shows as "Meeting".
        nameText.setText(name);
        // The getPhoneNumber and getTotal values hold the date and description, matching the
        // argument order CustomDialogClass passes to the Contact2 constructor.
        dateText.setText("DATE :      " + event.getPhoneNumber());
        descriptionText.setText(event.getTotal());
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit button here only closes the dialog; nothing is changed.
                dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.deleteContact(eventId);

                // Copying the host's own intent restarts the same screen, so its contents are
                // loaded again without the deleted event; finish then removes the old instance.
                Intent intent = new Intent(c.getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                c.startActivity(intent);
                c.finish();
            }
        });


    }


    @Override
    public void onClick(View view) {

    }
}
