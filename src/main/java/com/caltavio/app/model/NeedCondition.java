package com.caltavio.app.model;

import java.io.Serializable;

/**
 * A condition the cart must still meet for an activity; only is_active 1 is shown.
 */
public class NeedCondition extends Model implements Serializable {
    private int is_active;
    private String comment;
    private int abrev_icon;

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getAbrev_icon() {
        return abrev_icon;
    }

    public void setAbrev_icon(int abrev_icon) {
        this.abrev_icon = abrev_icon;
    }
}
