/*
 * Bean for one stock entry: a string pid, a display name and an int keep_number, each read and
 * written through plain accessors.
 */
package com.caltavio.app.model;

public class Stock extends Model {

    private String pid;
    private String display_name;
    private int keep_number;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getKeep_number() {
        return keep_number;
    }

    public void setKeep_number(int keep_number) {
        this.keep_number = keep_number;
    }
}
