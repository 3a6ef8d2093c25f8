/*
 * Plain data holder with ten private fields, each read and written unchanged by its own getter and
 * setter, with no checks, defaults or derived values. Because it extends Model, an instance also
 * carries the inherited id_ field mapped to the JSON key "id", which is separate from log_id.
 */
package com.caltavio.app.model;

public class AccountLog extends Model {

    private int log_id;
    private int uid;
    /**
     * Amounts are float, so decimal values such as 0.1 are stored as the nearest binary
     * approximation rather than exactly.
     */
    private float user_money;
    private int rank_points;
    private int pay_points;
    /**
     * The only long field here; the int fields stop at 2147483647, while this one can hold larger
     * values.
     */
    private long change_time;
    private String change_desc;
    private int change_type;
    private float amount_money;
    private int oid;

    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public float getUser_money() {
        return user_money;
    }

    public void setUser_money(float user_money) {
        this.user_money = user_money;
    }

    public int getRank_points() {
        return rank_points;
    }

    public void setRank_points(int rank_points) {
        this.rank_points = rank_points;
    }

    public int getPay_points() {
        return pay_points;
    }

    public void setPay_points(int pay_points) {
        this.pay_points = pay_points;
    }

    public long getChange_time() {
        return change_time;
    }

    public void setChange_time(long change_time) {
        this.change_time = change_time;
    }

    public String getChange_desc() {
        return change_desc;
    }

    public void setChange_desc(String change_desc) {
        this.change_desc = change_desc;
    }

    public int getChange_type() {
        return change_type;
    }

    public void setChange_type(int change_type) {
        this.change_type = change_type;
    }

    public float getAmount_money() {
        return amount_money;
    }

    public void setAmount_money(float amount_money) {
        this.amount_money = amount_money;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }
}
