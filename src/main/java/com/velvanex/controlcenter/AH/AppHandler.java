/*
 * Stores saved apps in SQLite as rows of id, name and package name, in database qw, table we. ApA
 * and AppAdapter2 create an instance each time they need one. addContact inserts a row, getContact
 * and getAllContacts map rows to ListItems by column position, and getContactsCount returns the
 * number of rows.
 */
package com.velvanex.controlcenter.AH;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "qw";
    // Contacts table name
    private static final String TABLE_CONTACTS = "we";
    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PACKNAME = "packname";

    public AppHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert without an id gets the next
        // free one. Columns are declared as id, name, packname, which is the order the getters
        // read by index.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PACKNAME + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    /**
     * Runs when DATABASE_VERSION rises above the stored version; it drops the table, so every
     * saved app is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new contact
    public void addContact(ListItems contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        // No id is put, so SQLite assigns it on insert.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName()); // Contact Name
        values.put(KEY_PACKNAME, contact.getPackname()); // Package name

        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
    }


    /**
     * Returns a ListItems left at its defaults when no row has this id, rather than null.
     */
    public ListItems getContact(int id) {
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS
                + " WHERE " + KEY_ID + "=" + id;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ListItems contact = new ListItems();

        if (cursor.moveToFirst()) {

            // Column 0 is id, read as text and parsed to int.
            contact.setID(Integer.parseInt(cursor.getString(0)));
            contact.setName(cursor.getString(1));
            contact.setPackname(cursor.getString(2));

        }
        cursor.close();
        return contact;
    }

    // Getting All Contacts
    public List<ListItems> getAllContacts() {
        // Rows come in SQLite's default order, as the query has no ORDER BY; ApA maps them to
        // slots in that order.
        List<ListItems> contactList = new ArrayList<ListItems>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while reads the row that moveToFirst already selected before advancing, so
            // the first row is not skipped.
            do {
                ListItems contact = new ListItems();
                contact.setID(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contact.setPackname(cursor.getString(2));
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }

    // Updating single contact
    public int updateContact(String name, String packname, int id) {
        // Returns the number of rows changed, which is 0 when no row has this id.
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PACKNAME, packname);
        String st = String.valueOf(id);



        // updating row
        return db.update(TABLE_CONTACTS, values, KEY_ID + "=" + st, null);
    }

    // Deleting single contact
    public void deleteContact(int aaa) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that no row has changes nothing.
        db.delete(TABLE_CONTACTS, KEY_ID + "=" + aaa, null);
        db.close();
    }


    // Getting contacts Count
    public int getContactsCount() {
        // Counts by selecting every row and taking the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }




}
