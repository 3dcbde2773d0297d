package com.velvanex.controlcenter.AH;

/**
 * Holder of four strings and an int id. Attendance and total are kept as strings.
 */
public class listItem {
    private String title;
    private String attended;
    private String total;
    private String extra;
    int id;
    public listItem() {}

    /**
     * Argument order is title, attended, total, extra, id.
     */
    public listItem(String concept, String attentt, String tott, String extraFlagg,int idd) {
        this.title = concept;
        this.attended = attentt;
        this.total = tott;
        this.extra = extraFlagg;
        this.id = idd;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitlew(String name) {
        this.title = name;
    }

    public String getAttendence() {
        return this.attended;
    }

    public void setAttendence(String name) {
        this.attended = name;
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
    public String getvv() {
        return this.extra;
    }
    public void setId(String name) {
        this.id = Integer.parseInt(name);
    }
    public int getId() {
        return this.id;
    }
}
