/*
 * Finds, in the local ActiveAndroid table, the first level-2 HgsRegion whose name starts with the
 * given name after every 市 is removed. For example, "杭州市" searches "杭州%", and a null name acts as
 * an empty prefix.
 */
package com.caltavio.app.logic;

import com.activeandroid.query.Select;
import com.caltavio.app.model.HgsRegion;

public class RegionLogic {
    /**
     * 根据 region 的名字查找 Region
     */
    public static HgsRegion findRegionByName(String name) {
        String queryName = name == null ? "" : name;
        queryName = queryName.replace("市", "");

        return new Select().from(HgsRegion.class)
                .and("level = ?", 2)
                .and("region_name like ?", queryName + "%")
                .executeSingle();
    }
}
