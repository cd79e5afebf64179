// Stand-in for com.zhy:autolayout 1.4.5 (not served here). The library scales px sizes from a design width to the
// screen; this app's layouts are written in dp, which the platform already scales, so there is nothing left to do.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    public static void auto(View view) {
    }
}
