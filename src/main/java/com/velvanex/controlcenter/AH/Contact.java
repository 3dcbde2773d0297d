/*
 * Holds one record's id, name and two strings, att and tot, with a getter and setter for each. The
 * three-argument constructor leaves _id at 0 until setID is called.
 */
package com.velvanex.controlcenter.AH;

public class Contact {

    // fields
    String pp;
    int _id;
    String _name;
    String att;
    String tot;

    // Empty constructor
    public Contact() {

    }

    // constructor
    public Contact(int keyid, String name, String packname, String tot) {
        this._id = keyid;
        this._name = name;
        // The packname argument is stored in att, which getPhoneNumber and setPhoneNumber read and
        // write.
        this.att = packname;
        this.tot = tot;
    }

    // constructor
    public Contact(String name, String packagename, String tot) {
        this._name = name;
        this.att = packagename;
        this.tot = tot;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // getting phone number
    public String getPhoneNumber() {
        return this.att;
    }

    // setting phone number
    public void setPhoneNumber(String phone_number) {
        this.att = phone_number;
    }

    // getting total
    public String getTotal() {
        return this.tot;
    }

    // setting total
    public void setTotal(String tot) {
        this.tot = tot;
    }
}
