package com.caltavio.app.model;

import com.caltavio.app.AppConfig;
import com.caltavio.app.util.TextUtils;

/**
 * A city the shop delivers to, made from a level 2 HgsRegion; wid is its warehouse (0 = not
 * covered). The chosen city is stored as JSON under the key "current_city".
 */
public class City extends Model {
    private int region_id;
    private String name;
    private int wid;
    private double latitude;
    private double longitude;

    public int getRegion_id() {
        return region_id;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public City() {
    }

    public City(HgsRegion region) {
        this.region_id = region.getRegion_id();
        this.name = region.getRegion_name();
        this.wid = region.getWid();
    }

    public static City getCurrentCity() {
        String json = AppConfig.getString("current_city", "");
        return TextUtils.isEmpty(json) ? null : Model.parseObject(json, City.class);
    }

    public static void setCurrentCity(City city) {
        AppConfig.putString("current_city", city == null ? "" : city.toJSONString());
    }

    /**
     * The region id of the current city, 0 when none is chosen.
     */
    public static int getCurrentCityId() {
        City city = getCurrentCity();
        return city == null ? 0 : city.getRegion_id();
    }
}
