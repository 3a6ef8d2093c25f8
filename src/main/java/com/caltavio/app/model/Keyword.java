package com.caltavio.app.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A search keyword saved locally: type 0 = hot (from the server), 1 = history (searched here,
 * sort = unix seconds of the search). One row per keyword and type.
 */
@Table(name = "keyword")
public class Keyword extends Model {
    @Column(name = "keyword", uniqueGroups = {"keyword"})
    private String keyword;
    @Column(name = "type", uniqueGroups = {"keyword"})
    private int type;
    @Column(name = "sort")
    private int sort;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public static List<Keyword> getHotKeywords() {
        return new Select().from(Keyword.class).where("type = ?", 0).execute();
    }

    public static List<Keyword> getHistoryKeywords() {
        return new Select().from(Keyword.class).where("type = ?", 1).execute();
    }
}
