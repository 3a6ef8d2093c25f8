package com.caltavio.app.model;

/**
 * The active notice shown once on the home screen; its id is remembered under "notice_id".
 */
public class Notice extends Model {
    private String title;
    private String content;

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
}
