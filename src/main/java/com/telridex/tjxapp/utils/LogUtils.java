/*
 * Static logging facade over Logger's tagged API. i and e forward to Logger; json and both d
 * overloads have empty bodies, so they output nothing. Overloads without a tag log under TAG.
 */
package com.telridex.tjxapp.utils;

import com.orhanobut.logger.Logger;

/**
 * 日志输出，可以用Logger封装
 */

public class LogUtils {

    private static final String TAG = "telridex";

    public static void json(String tag, String json) {
    }

    public static void i(String tag, String msg, Object... args) {
        // Logger.t sets the tag for this one call; msg is formatted with args.
        Logger.t(tag).i(msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
    }

    public static void e(String tag, String msg, Object... args) {
        Logger.t(tag).e(msg, args);
    }

    public static void e(String tag, Throwable throwable, String msg, Object... args) {
        Logger.t(tag).e(throwable, msg, args);
    }


    /**
     * Overloads without a tag log under "telridex".
     */
    public static void i(String msg) {
        Logger.t(TAG).i(msg);
    }

    public static void d(String msg, Object... args) {
    }

    public static void e(String msg) {
        Logger.t(TAG).e(msg);
    }

    public static void e(Throwable throwable, String msg) {
        Logger.t(TAG).e(throwable, msg);
    }
}
