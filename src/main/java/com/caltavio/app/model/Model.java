/*
 * Base class adding one int field that fastjson and Gson both map to the JSON key "id".
 */
package com.caltavio.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class Model extends cn.blankapp.Model {

    @JSONField(name = "id")
    @SerializedName("id")
    private int id_;

    public int getId_() {
        return id_;
    }

    public void setId_(int id_) {
        this.id_ = id_;
    }
}
