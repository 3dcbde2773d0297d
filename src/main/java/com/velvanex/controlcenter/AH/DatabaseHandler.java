/*
 * Keeps calendar events in a SQLite table and turns its rows into Contact2 objects and back.
 * addContact and deleteContact each open the writable database, run one statement and close it.
 * The reads build each Contact2 from cursor positions 0 to 3, so they depend on the column order
 * that onCreate sets. The Events screen lists what getAllContacts returns and hands a tapped row's
 * id to CustomDialogClass2.
 */
package com.velvanex.controlcenter.AH;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of events, one row per event: an id, a name "title@colourIndex", the date text
 * (kept in the phone-number field of Contact2) and a description (kept in its total).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "events";
    // Events table name
    private static final String TABLE_EVENTS = "event";
    // Events Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DATE = "date";
    private static final String KEY_DESC = "description";

    public DatabaseHandler(Context context) {
        // Opens or creates the "events" database at version 1. Raising DATABASE_VERSION makes
        // onUpgrade run, and that drops every stored event.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order id, name, date, description is what the index-based cursor reads below
        // rely on.
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_DATE + " TEXT," + KEY_DESC + " TEXT" + ")";
        db.execSQL(CREATE_EVENTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);

        // Create tables again
        onCreate(db);
    }

    // Adding new event
    public void addContact(Contact2 contact) {
        // No id is put, so SQLite gives the new row the largest existing id plus one, since the
        // column is an INTEGER PRIMARY KEY without AUTOINCREMENT. With rows 1, 2 and 3 stored, the
        // next row gets 4; after row 3 is deleted, a new row can take 3 again.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_DATE, contact.getPhoneNumber());
        values.put(KEY_DESC, contact.getTotal());

        // Inserting Row
        db.insert(TABLE_EVENTS, null, values);
        // Closing here means the next call on this helper opens the database anew.
        db.close(); // Closing database connection
    }

    /**
     * Never returns null. When no row matches, it returns a Contact2 with default fields.
     */
    public Contact2 getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is bound as a query argument, not joined into the SQL text. Since id is the
        // primary key, at most one row matches.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EVENTS + " WHERE " + KEY_ID + "=?",
                new String[]{String.valueOf(id)});
        Contact2 contact = new Contact2();
        if (cursor.moveToFirst()) {
            // Cursor positions 0 to 3 give id, name, date and description, in the order Contact2's
            // four-argument constructor takes them.
            contact = new Contact2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
        cursor.close();
        return contact;
    }

    // Getting All Events
    public List<Contact2> getAllContacts() {
        List<Contact2> contactList = new ArrayList<Contact2>();
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY is given, so SQLite promises no particular order for the rows.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EVENTS, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while runs only after moveToFirst succeeded, so an empty table returns an
            // empty list, never null.
            do {
                contactList.add(new Contact2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    // Getting Events Count
    public int getContactsCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EVENTS, null);
        // getCount is the number of rows the query matched, so an empty table gives 0.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Deleting single event
    public void deleteContact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id that has no row deletes nothing and throws nothing.
        db.delete(TABLE_EVENTS, KEY_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }
}
