package com.velvanex.controlcenter.AH;

/**
 * Holder of an event for a list row: its title, date, description (kept in total), colour index
 * and id.
 */
public class listItem {
    private String title;
    private String date;
    private String total;
    private String colour;
    int id;
    public listItem() {}

    /**
     * Argument order is title, date, total, colour, id.
     */
    public listItem(String title, String date, String total, String colour,int id) {
        this.title = title;
        this.date = date;
        this.total = total;
        this.colour = colour;
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String name) {
        this.date = name;
    }

    public String getTotal() {
        return this.total;
    }
    public void setTotal(String name) {
        this.total = name;
    }
    /**
     * Returns the fourth constructor argument.
     */
    public String getColour() {
        return this.colour;
    }
    public void setId(String name) {
        this.id = Integer.parseInt(name);
    }
    public int getId() {
        return this.id;
    }
}
