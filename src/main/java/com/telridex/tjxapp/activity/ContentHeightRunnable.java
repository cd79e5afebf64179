/*
 * Converts a dp height string to pixels and applies it as the layout height of the activity's
 * report WebView. It reads the activity's package-private context and WebView fields.
 */
package com.telridex.tjxapp.activity;

import android.view.ViewGroup;

import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.LogUtils;

// Resizes the report WebView to the content height reported in dp.
class ContentHeightRunnable implements Runnable {
    final MovementReportActivity activity;
    final String sHeight;

    ContentHeightRunnable(MovementReportActivity activity, String sHeight) {
        this.activity = activity;
        this.sHeight = sHeight;
    }

    @Override
    public void run() {
        // Integer.parseInt throws NumberFormatException for anything that is not a plain integer,
        // for example a fractional height such as "812.5".
        int height = Integer.parseInt(sHeight);
        height = DensityUtils.dp2px(activity.mContext, height);
        LogUtils.i(height + "---" + DensityUtils.getScreenSize(activity.mContext, 2));
        ViewGroup.LayoutParams layoutParams = activity.movement_report_webview.getLayoutParams();
        layoutParams.height = height;
        activity.movement_report_webview.setLayoutParams(layoutParams);
    }
}
