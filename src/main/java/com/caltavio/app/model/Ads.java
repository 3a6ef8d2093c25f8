/*
 * Data holder with fourteen private fields, plain getters and setters, and a toString that prints
 * them. It also has three groups of string constants whose prefixes JUMP_TYPE_, TYPE_ and TARGET_
 * echo the jump_type, type and target fields. The class itself never compares a field with these
 * constants.
 */
package com.caltavio.app.model;

public class Ads extends Model {

    /**
     * These are String constants, so matching a field against them needs equals(); == compares
     * references and can miss equal text built at runtime.
     */
    public final static String JUMP_TYPE_TOKENURL = "tokenurl";
    public final static String JUMP_TYPE_URL = "url";
    public final static String JUMP_TYPE_PID = "pid";
    public final static String JUMP_TYPE_TAG = "tag";
    public final static String JUMP_TYPE_PAGE = "page";
    public final static String JUMP_TYPE_SEARCH = "search";
    public final static String JUMP_TYPE_JIFEN = "jifen";

    public final static String TYPE_PICX1 = "picx1";
    public final static String TYPE_PICX2 = "picx2";
    public final static String TYPE_PICX3 = "picx3";
    /**
     * The L and R values are mixed case and String comparison is case-sensitive, so picx_l would
     * not match TYPE_PICX_L.
     */
    public final static String TYPE_PICX_L = "picx_L";
    public final static String TYPE_PICX_R = "picx_R";
    public final static String TYPE_PICX_MIX = "picx_mix";
    public final static String TYPE_FLASH = "flash";
    public final static String TYPE_CIRCLE = "circle";
    public final static String TYPE_GROUP = "group";

    public final static String TARGET_LOTTERY = "lottery";
    public final static String TARGET_SIGN_IN = "sign_in";

    private int position;
    private int place;
    private String type;
    private String image;
    private String icon;
    private String title;
    private String jump_type;
    private String target;
    /**
     * Both dates are int, unlike the long time fields elsewhere in this package, so they hold
     * values only up to 2147483647.
     */
    private int start_date;
    private int end_date;
    /**
     * is_active is an int, not a boolean, so any value may be stored; nothing here limits it to 0
     * or 1.
     */
    private int is_active;
    private String corner_type;
    private String corner_text;
    private String corner_color;

    public Ads() {
    }

    /**
     * Sets image only; every other field keeps its Java default, which is 0 for ints and null for
     * strings.
     */
    public Ads(String img) {
        this.image = img;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJump_type() {
        return jump_type;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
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

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getCorner_type() {
        return corner_type;
    }

    public void setCorner_type(String corner_type) {
        this.corner_type = corner_type;
    }

    public String getCorner_text() {
        return corner_text;
    }

    public void setCorner_text(String corner_text) {
        this.corner_text = corner_text;
    }

    public String getCorner_color() {
        return corner_color;
    }

    public void setCorner_color(String corner_color) {
        this.corner_color = corner_color;
    }

    @Override
    public String toString() {
        // Lists the fourteen own fields but not the inherited id_. String values are wrapped in
        // single quotes, so a null title prints as title='null'.
        return "Ads{" +
                "position=" + position +
                ", place=" + place +
                ", type='" + type + '\'' +
                ", image='" + image + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", jump_type='" + jump_type + '\'' +
                ", target='" + target + '\'' +
                ", start_date=" + start_date +
                ", end_date=" + end_date +
                ", is_active=" + is_active +
                ", corner_type='" + corner_type + '\'' +
                ", corner_text='" + corner_text + '\'' +
                ", corner_color='" + corner_color + '\'' +
                '}';
    }
}
