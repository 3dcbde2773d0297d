/*
 * Plain data holder for one app: its label, icon and package name, plus an integer id that only
 * setID changes.
 */
package com.velvanex.controlcenter.AH;

import android.graphics.drawable.Drawable;

/**
 * Holder for a saved or installable app: an id, its label, its icon and its package name. The
 * empty constructor leaves all of them null or 0.
 */
public class ListItems {

    // fields
    int _id;
    String _name;
    /**
     * Has no setter, so only the three-argument constructor gives it a value.
     */
    Drawable profilePic;
    String packname;

    // Empty constructor
    public ListItems() {

    }

    // constructor
    public ListItems(String name, Drawable profilePic, String packname) {
        this._name = name;
        this.profilePic = profilePic;
        this.packname = packname;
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

    // getting package name
    public String getPackname() {
        return this.packname;
    }

    // setting package name
    public void setPackname(String packname) {
        this.packname = packname;
    }

    // getting icon
    public Drawable getProfilePic() {
        return this.profilePic;
    }
}
