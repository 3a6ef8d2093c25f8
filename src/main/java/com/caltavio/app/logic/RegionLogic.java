package com.caltavio.app.logic;

import com.activeandroid.query.Select;
import com.caltavio.app.model.HgsRegion;

public class RegionLogic {
    /**
     * 根据 region 的名字查找 Region
     */
    public static HgsRegion findRegionByName(String name) {
        String query_name = name == null ? "" : name;
        query_name = query_name.replace("市", "");

        HgsRegion region = new Select().from(HgsRegion.class)
                .and("level = ?", 2)
                .and("region_name like ?", query_name + "%")
                .executeSingle();

        return region;
    }
}
