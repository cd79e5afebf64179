package com.telridex.tjxapp.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes on the screen.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen's width in pixels for which 1, else its height.
     */
    public static int getScreenSize(Context context, int which) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return which == 1 ? dm.widthPixels : dm.heightPixels;
    }
}
