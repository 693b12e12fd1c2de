/*
 * Lazily created shared holder of one Gson, used to turn JSON into beans and back.
 */
package com.obvelix.three.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static GsonUtil instance;
    private final Gson gson = new Gson();

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    /**
     * Throws Gson's syntax exception on malformed JSON instead of returning null.
     */
    public <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String beanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
