package com.caltavio.app.util;

import com.caltavio.app.ui.SelectCityActivity;

import java.util.Comparator;

/**
 * Orders city groups by their section letter, A to Z, with "#" last. Cities under the same
 * letter keep their order, since Collections.sort is stable.
 */
public class PinyinComparator implements Comparator<SelectCityActivity.CityGroup> {

    @Override
    public int compare(SelectCityActivity.CityGroup o1, SelectCityActivity.CityGroup o2) {
        String l1 = o1.getFirstLetter();
        String l2 = o2.getFirstLetter();
        if (l1.equals(l2)) {
            return 0;
        } else if (l1.equals("#")) {
            return 1;
        } else if (l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
