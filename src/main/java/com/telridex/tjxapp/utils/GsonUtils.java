package com.telridex.tjxapp.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The one Gson of the app (Retrofit's converter and GsonUtil use it).
 */
public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static Gson gson() {
        return sGson;
    }

    public static String toJSONString(Map<String, String> map) {
        return sGson.toJson(map);
    }

    public static Object fromJSONString(String json, Type type) {
        return sGson.fromJson(json, type);
    }
}
