package com.caltavio.app.model;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A region of the local region table: level 1 province, 2 city, 3 district; parent is the
 * region_id of the enclosing region and wid the city's warehouse (0 = not covered). The table is
 * shipped as the asset regions.tsv (region_id, parent, level, region_name, wid; tab-separated,
 * UTF-8) and loaded at first start by loadIfEmpty.
 */
@Table(name = "hgs_region")
public class HgsRegion extends Model {
    @Column(name = "region_id", uniqueGroups = {"region_id"})
    private int region_id;
    @Column(name = "parent")
    private int parent;
    @Column(name = "level")
    private int level;
    @Column(name = "region_name")
    private String region_name;
    @Column(name = "wid")
    private int wid;

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public static HgsRegion getRegionById(int regionId) {
        return new Select().from(HgsRegion.class).where("region_id = ?", regionId).executeSingle();
    }

    /**
     * Fills the empty region table from the asset regions.tsv, in one transaction.
     */
    public static void loadIfEmpty(Context context) {
        if (new Select().from(HgsRegion.class).executeSingle() != null) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("regions.tsv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split("\t");
                if (columns.length < 5) {
                    continue;
                }
                HgsRegion region = new HgsRegion();
                region.region_id = Integer.parseInt(columns[0].trim());
                region.parent = Integer.parseInt(columns[1].trim());
                region.level = Integer.parseInt(columns[2].trim());
                region.region_name = columns[3].trim();
                region.wid = Integer.parseInt(columns[4].trim());
                region.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the asset regions.tsv", e);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
