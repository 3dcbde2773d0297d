/*
 * Stores captured notifications in their own SQLite database and returns them as Contact objects.
 * addContact and deleteContact each open the writable database and close it after one statement.
 * getAllContacts reads every row and builds each Contact from cursor positions 0 to 3, which works
 * only while onCreate keeps the column order id, name, title, text.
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
 * SQLite store of notifications, one row per notification: an id, the package in name, the title
 * (kept in the phone-number field of Contact) and the text (kept in its total).
 */
public class NotificationHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "notifications";
    // Notifications table name
    private static final String TABLE_NOTIFICATIONS = "notification";
    // Notifications Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";

    public NotificationHandler(Context context) {
        // Opens or creates the "notifications" database at version 1. A higher DATABASE_VERSION
        // runs onUpgrade, and that drops every stored notification.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order id, name, title, text is what the index-based cursor reads below rely
        // on.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_TITLE + " TEXT," + KEY_TEXT + " TEXT" + ")";
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);

        // Create tables again
        onCreate(db);
    }

    // Adding new notification
    public void addContact(Contact contact) {
        // SQLite fills in the new row's id itself, as the largest existing id plus one, since the
        // id column is an INTEGER PRIMARY KEY without AUTOINCREMENT.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_TITLE, contact.getPhoneNumber());
        values.put(KEY_TEXT, contact.getTotal());

        // Inserting Row
        db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close(); // Closing database connection
    }

    // Getting All Notifications
    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Without ORDER BY, SQLite does not promise any order of the rows.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATIONS, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Positions 0 to 3 give id, package name, title and text, in the order Contact's
                // four-argument constructor takes them.
                contactList.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        // An empty table skips the loop, so the result is an empty list, never null.
        cursor.close();
        return contactList;
    }

    // Deleting single notification
    public void deleteContact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that has no row leaves the table as it was.
        db.delete(TABLE_NOTIFICATIONS, KEY_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }
}
