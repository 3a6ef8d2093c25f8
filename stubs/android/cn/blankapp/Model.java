// Stand-in for the unserved cn.blankapp library, written from the app's callers: the base of the
// app's models, an ActiveAndroid model with fastjson (de)serialisation.
package cn.blankapp;

import com.alibaba.fastjson.JSON;

public class Model extends com.activeandroid.Model {

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
