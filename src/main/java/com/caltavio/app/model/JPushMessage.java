/*
 * Plain holder for the extra fields of a push message, filled by fastjson through the setters; it
 * does not extend Model.
 */
package com.caltavio.app.model;

/**
 * The extra payload of a push message (fastjson); jump_type is one of the Ads.JUMP_TYPE_* values.
 */
public class JPushMessage {
    private String title;
    private String content;
    /**
     * Kept as a String to match the payload; target is read according to its value.
     */
    private String jump_type;
    private String target;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
