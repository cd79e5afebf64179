/*
 * Static helpers for emptiness checks on strings, collections, maps, arrays and Android sparse
 * arrays, for trimming trailing zeros from decimal strings, and for testing all-digit text.
 */
package com.telridex.tjxapp.utils;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 判断对象是否为空(String, Collection, Map, Array, SparseArray and others)
     */
    public static boolean isEmpty(Object obj) {
        // Empty means null or a zero-size value of one of the checked kinds. A non-empty value of
        // any kind falls through to the final "null" text check.
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            if (obj.toString().length() == 0) {
                return true;
            }
        }
        if (obj.getClass().isArray()) {
            if (Array.getLength(obj) == 0) {
                return true;
            }
        }
        if (obj instanceof Collection) {
            if (((Collection) obj).isEmpty()) {
                return true;
            }
        }
        if (obj instanceof Map) {
            if (((Map) obj).isEmpty()) {
                return true;
            }
        }
        if (obj instanceof SparseArray) {
            if (((SparseArray) obj).size() == 0) {
                return true;
            }
        }
        if (obj instanceof SparseBooleanArray) {
            if (((SparseBooleanArray) obj).size() == 0) {
                return true;
            }
        }
        if (obj instanceof SparseIntArray) {
            if (((SparseIntArray) obj).size() == 0) {
                return true;
            }
        }
        // SparseLongArray exists only from API 18 (JELLY_BEAN_MR2), so this check is skipped on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (obj instanceof SparseLongArray) {
                if (((SparseLongArray) obj).size() == 0) {
                    return true;
                }
            }
        }
        // Any object whose toString() is "null" in any letter case, such as the string "NULL",
        // also counts as empty.
        if ("null".equalsIgnoreCase(obj.toString())) {
            return true;
        }
        return false;
    }

    /**
     * 判断对象是否不为空
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Drops trailing zeros after the decimal point, then the point itself if nothing is left after
     * it. "12.500" gives "12.5", "10.0" gives "10" and "1.05" stays. Text without "." is returned
     * unchanged, so "100" keeps its zeros. str must not be null.
     */
    public static String GetNum(String str) {
        if (str.isEmpty()) return "";
        if (!str.contains("."))
            return str;
        int n = str.length() - 1;
        String result = str;
        // Walks back from the last character: each "0" is cut, a "." is cut and ends the loop, and
        // any other character ends it with the text kept through that character.
        while (n >= 0) {
            String strn = String.valueOf(str.charAt(n));
            if (strn.equals(".")) {
                result = result.substring(0, n);
                break;
            } else {
                if (!strn.equals("0"))
                    break;
                else
                    result = result.substring(0, n);
            }
            n--;
        }
        return result;
    }

    /**
     * Only ASCII digits are accepted, at least one. "12" gives true, while "", "-1" and "1.5" give
     * false.
     */
    public static boolean isNumber(final String text) {
        // matches() needs the whole text to fit, so "12a" gives false; the pattern is compiled on
        // each call.
        final Pattern m = Pattern.compile("[0-9]+");
        return !m.matcher(text).matches() ? false : true;
    }
}
