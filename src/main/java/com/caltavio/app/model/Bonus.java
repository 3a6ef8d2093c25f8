/*
 * Data holder of twenty-two private fields, each with a getter and setter that pass the value
 * through unchanged. type_money and min_goods_amount are float, start_date and end_date are int,
 * and the use_ date pair is long. Numeric fields that are never set read as 0 and strings read as
 * null. Extending Model adds the inherited id_ field mapped to JSON "id", which is distinct from
 * ubid and tid.
 */
package com.caltavio.app.model;

public class Bonus extends Model {

    private int ubid;
    private int tid;
    private int uid;
    /**
     * activate_date and used_time are int, not long, so they share the 2147483647 ceiling of the
     * other int dates.
     */
    private int activate_date;
    private String osn;
    private int used_time;
    private String bonus_code;
    /**
     * is_locked and free_shipping are plain ints; no setter restricts them to 0 or 1.
     */
    private int is_locked;
    private String type_name;
    /**
     * float holds decimals only approximately; 0.1, for instance, has no exact float form, so sums
     * of these values can drift in their last digits.
     */
    private float type_money;
    /**
     * start_date and end_date are int, while use_start_date and use_end_date below are long.
     * Copying a long into these needs a narrowing cast, which keeps only the low 32 bits of values
     * above 2147483647.
     */
    private int start_date;
    private int end_date;
    private long use_start_date;
    private long use_end_date;
    private float min_goods_amount;
    private int anchor_type;
    private int anchor_id;
    private int free_shipping;
    /**
     * use_range is stored as free text; nothing here parses or checks its contents.
     */
    private String use_range;
    private int pid;
    /**
     * use_image and expire_image are independent strings; the class does not choose between them.
     */
    private String use_image;
    private String expire_image;

    public int getUbid() {
        return ubid;
    }

    public void setUbid(int ubid) {
        this.ubid = ubid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getActivate_date() {
        return activate_date;
    }

    public void setActivate_date(int activate_date) {
        this.activate_date = activate_date;
    }

    public String getOsn() {
        return osn;
    }

    public void setOsn(String osn) {
        this.osn = osn;
    }

    public int getUsed_time() {
        return used_time;
    }

    public void setUsed_time(int used_time) {
        this.used_time = used_time;
    }

    public String getBonus_code() {
        return bonus_code;
    }

    public void setBonus_code(String bonus_code) {
        this.bonus_code = bonus_code;
    }

    public int getIs_locked() {
        return is_locked;
    }

    public void setIs_locked(int is_locked) {
        this.is_locked = is_locked;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public float getType_money() {
        return type_money;
    }

    public void setType_money(float type_money) {
        this.type_money = type_money;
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

    public long getUse_start_date() {
        return use_start_date;
    }

    public void setUse_start_date(long use_start_date) {
        this.use_start_date = use_start_date;
    }

    public long getUse_end_date() {
        return use_end_date;
    }

    public void setUse_end_date(long use_end_date) {
        this.use_end_date = use_end_date;
    }

    public float getMin_goods_amount() {
        return min_goods_amount;
    }

    public void setMin_goods_amount(float min_goods_amount) {
        this.min_goods_amount = min_goods_amount;
    }

    public int getAnchor_type() {
        return anchor_type;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }

    public int getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(int anchor_id) {
        this.anchor_id = anchor_id;
    }

    public int getFree_shipping() {
        return free_shipping;
    }

    public void setFree_shipping(int free_shipping) {
        this.free_shipping = free_shipping;
    }

    public String getUse_range() {
        return use_range;
    }

    public void setUse_range(String use_range) {
        this.use_range = use_range;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUse_image() {
        return use_image;
    }

    public void setUse_image(String use_image) {
        this.use_image = use_image;
    }

    public String getExpire_image() {
        return expire_image;
    }

    public void setExpire_image(String expire_image) {
        this.expire_image = expire_image;
    }
}
