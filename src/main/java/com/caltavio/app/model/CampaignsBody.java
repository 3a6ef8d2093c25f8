/*
 * Holds two Campaigns lists, activation and invalid, exactly as set. It does not extend Model, so
 * it has no id field, and both lists are null until set.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

public class CampaignsBody {

    private ArrayList<Campaigns> activation;
    private ArrayList<Campaigns> invalid;

    public ArrayList<Campaigns> getActivation() {
        return activation;
    }

    public void setActivation(ArrayList<Campaigns> activation) {
        this.activation = activation;
    }

    public ArrayList<Campaigns> getInvalid() {
        return invalid;
    }

    public void setInvalid(ArrayList<Campaigns> invalid) {
        this.invalid = invalid;
    }
}
