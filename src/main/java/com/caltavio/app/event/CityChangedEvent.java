package com.caltavio.app.event;

import com.caltavio.app.model.City;

/**
 * Posted when the user chose another current city.
 */
public class CityChangedEvent {
    private City newCity;

    public CityChangedEvent(City newCity) {
        this.newCity = newCity;
    }

    public City getNewCity() {
        return newCity;
    }
}
