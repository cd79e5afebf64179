/*
 * Removes a global layout listener with removeOnGlobalLayoutListener on API 16 (JELLY_BEAN) and
 * later, and with the older removeGlobalOnLayoutListener below that.
 */
package com.telridex.tjxapp.utils;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * 兼容方法专用类
 */

public class CompatUtils {
    public static void removeGlobalLayout(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(victim);
        } else {
            observer.removeGlobalOnLayoutListener(victim);
        }
    }
}
