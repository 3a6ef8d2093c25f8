/*
 * Model subclass with ten private fields and pass-through getters and setters, and no other
 * methods. GiftCardParam also has a field named gcid, paired there with an amount.
 */
package com.caltavio.app.model;

public class GiftCard extends Model {

    /**
     * gcid is a separate field from the inherited id_, which maps to JSON "id".
     */
    private int gcid;
    /**
     * is_confirmed is an int; nothing here limits it to 0 or 1.
     */
    private int is_confirmed;
    /**
     * activate_date, used_time, start_date and end_date are int, capping them at 2147483647; unset
     * ones read as 0.
     */
    private int activate_date;
    private String gc_key;
    /**
     * balance is float, so decimal amounts are kept as the nearest binary value rather than
     * exactly.
     */
    private float balance;
    private int oid;
    private int used_time;
    private int start_date;
    private int end_date;
    private String gtname;

    public int getGcid() {
        return gcid;
    }

    public void setGcid(int gcid) {
        this.gcid = gcid;
    }

    public int getIs_confirmed() {
        return is_confirmed;
    }

    public void setIs_confirmed(int is_confirmed) {
        this.is_confirmed = is_confirmed;
    }

    public int getActivate_date() {
        return activate_date;
    }

    public void setActivate_date(int activate_date) {
        this.activate_date = activate_date;
    }

    public String getGc_key() {
        return gc_key;
    }

    public void setGc_key(String gc_key) {
        this.gc_key = gc_key;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getUsed_time() {
        return used_time;
    }

    public void setUsed_time(int used_time) {
        this.used_time = used_time;
    }

    public int getStart_date() {
        return start_date;
    }

    public void setStart_date(int start_date) {
        this.start_date = start_date;
    }

    public int getEnd_date() {
        return end_date;
    }

    public void setEnd_date(int end_date) {
        this.end_date = end_date;
    }

    public String getGtname() {
        return gtname;
    }

    public void setGtname(String gtname) {
        this.gtname = gtname;
    }
}
