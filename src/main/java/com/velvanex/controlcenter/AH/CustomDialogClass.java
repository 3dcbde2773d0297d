/*
 * Collects a new event's name, date, colour and description in a dialog and saves it through
 * DatabaseHandler. onCreate wires everything up: the date field opens a DatePickerDialog whose
 * listener writes into myCalendar and then into the field, and the spinner reports the chosen
 * label into the static colour field. On submit, the colour label becomes a number appended to the
 * name after '@', and the event is stored only when all three text fields are filled. A successful
 * save replaces the host activity with Events.
 */
package com.velvanex.controlcenter.AH;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvanex.controlcenter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Host activity given to the constructor; it is the context for the database, spinner adapter,
     * date picker and toast, and it is finished after a save.
     */
    public Activity c;
    public Dialog d;
    public Button yes, no;
    public String as;
    private Spinner spinner;
    private String sss;
    private TextView t1;
    private Calendar myCalendar;
    private EditText nameText,dateText,descriptionText;
    private DatabaseHandler db;
    static String colour;
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The view is the spinner's item row; the cast relies on the adapter using
        // android.R.layout.simple_spinner_item, whose root is a TextView.
        TextView tv = (TextView)view;

        // colour is static, so it holds the last label picked in any instance of this dialog.
        colour = tv.getText().toString().trim();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public CustomDialogClass(Activity a) {
        super(a);
        this.c = a;
    }
    private void updateLabel() {
        // MMM gives the month's short name, and Locale.US keeps it in English whatever the device
        // language.
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateText.setText(sdf.format(myCalendar.getTime()));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_activity);
        yes = findViewById(R.id.submit);
        no = findViewById(R.id.cancel);
        nameText = findViewById(R.id.esb);
        dateText = findViewById(R.id.eca3);
        descriptionText = findViewById(R.id.eta);

        db =new DatabaseHandler(c);
        myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening on myCalendar's fields starts the picker at the last chosen date, or at
                // today before any pick.
                new DatePickerDialog(c, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        spinner = findViewById(R.id.spinner3);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(c,R.array.color,android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setOnItemSelectedListener(this);
        // The spinner reports its first item through onItemSelected, so colour gets a value once
        // the list is shown.
        spinner.setAdapter(adapter2);




        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameText.getText().toString();
                String date = dateText.getText().toString();
                String description = descriptionText.getText().toString();
                // Emptiness is checked before the suffix is added, since the name is never empty
                // once "@" and a digit are appended.
                boolean nameEmpty = name.isEmpty();
                    int i;
                // Maps the spinner label to an index: for example, "Purple" gives 2 and a name
                // "Party" is stored as "Party@2", while any label not listed gives 6.
                if(colour.equals("Orange")) i=1;
                else if(colour.equals("Purple")) i=2;
                else if(colour.equals("Blue")) i=3;
                else if(colour.equals("Pink")) i=4;
                else if(colour.equals("Gray")) i=5;
                else i=6;

                // the colour index is stored after '@' in the name
                name=name+"@"+i;
                if(nameEmpty||date.isEmpty()||description.isEmpty()){
                    Toast toast = Toast.makeText(c,"PLEASE ENTER FILL ALL THE FIELDS",Toast.LENGTH_LONG);
                    toast.show();
                }else {
                    Contact2 contact2 = new Contact2(name, date, description);
                    db.addContact(contact2);
                    // Starts Events without animation and finishes the host, so Events takes the
                    // host's place instead of stacking on top of it.
                    Intent intent = new Intent(c, Events.class);
                    c.overridePendingTransition(0,0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    c.overridePendingTransition(0,0);
                    c.startActivity(intent);
                    c.finish();
                }


            }
        });
        no .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; nothing is written.
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {

    }
}
