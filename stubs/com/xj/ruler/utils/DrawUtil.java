// Stand-in for com.xj.ruler's DrawUtil (a local module of the app, not published): dp to pixels.
package com.xj.ruler.utils;

import android.content.res.Resources;

public class DrawUtil {
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
