package com.telridex.tjxapp.utils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON to and from objects, on GsonUtils' Gson. A null json gives null.
 */
public class GsonUtil {

    private static final GsonUtil sInstance = new GsonUtil();

    public static GsonUtil getInstance() {
        return sInstance;
    }

    public String toJson(Object o) {
        return GsonUtils.gson().toJson(o);
    }

    public <T> T json2Bean(String json, Class<T> cls) {
        return GsonUtils.gson().fromJson(json, cls);
    }

    /**
     * Any generic type, e.g. a List of beans or a Map.
     */
    public <T> T json2List(String json, Type type) {
        return GsonUtils.gson().fromJson(json, type);
    }

    public Map<String, Object> json2Map(String json) {
        return json2List(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
