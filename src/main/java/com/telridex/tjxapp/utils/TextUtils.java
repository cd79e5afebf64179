/*
 * Parses floating-point numbers from text or a TextView's text, returning 0 for null, empty or
 * unparseable input.
 */
package com.telridex.tjxapp.utils;

import android.widget.TextView;

public class TextUtils {

    public static float getNumberFromText(String text) {
        if (android.text.TextUtils.isEmpty(text)) {
            return 0f;
        }
        try {
            // parseFloat trims surrounding whitespace and accepts forms like "1e3"; "abc" gives 0,
            // the same as "0".
            return Float.parseFloat(text);
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float getNumberFromText(TextView textView) {
        return getNumberFromText(textView.getText().toString());
    }
}
