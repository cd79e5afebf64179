/*
 * Bridges a WebView page to native code: page scripts call its @JavascriptInterface methods to
 * open screens, report the page's content height, and hand back a chosen time range. The WebView
 * and its Context are captured at construction and shared by every call. JavaScript calls arrive
 * off the UI thread, so getHeight posts its layout change to the WebView. toPage and selectedTime
 * act on the Context and on the current Activity directly.
 */
package com.telridex.tjxapp.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telridex.tjxapp.activity.CoursePlanDetailsWebActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.utils.AppManager;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.StringUtils;

import java.util.Map;

public class JavaScriptModel {

    private final WebView mWebView;

    public JavaScriptModel(WebView webView) {
        mWebView = webView;
        mContext = webView.getContext();
    }

    /**
     * Taken from the WebView, so activities are started from the WebView's own context.
     */
    private final Context mContext;

    /**
     * 跳转到页面
     *
     * @param page   页面标识
     * @param params 携带的参数
     */
    @JavascriptInterface
    public void toPage(int page, String params) {
        // params is parsed from JSON only when it is non-empty. Page 0 logs out, 1 opens the
        // course plan details page, 2 opens the main screen, and any other value does nothing.
        Map paramsMap = null;
        if (!TextUtils.isEmpty(params)) {
            paramsMap = GsonUtil.getInstance().json2Map(params);
        }

        switch (page) {
            case 0:
                AppUtils.logout();
                break;
            case 1:
                // Requires params to hold a planId key, whose value is passed on as a string
                // extra.
                mContext.startActivity(new Intent(mContext, CoursePlanDetailsWebActivity.class)
                        .putExtra("planId", paramsMap.get("planId").toString()));
                break;
            case 2:
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取webView的高度
     *
     * @param height
     */
    @JavascriptInterface
    public void getHeight(final String height) {
        // Empty or non-numeric input is dropped before anything is posted, so the parse below only
        // sees strings that StringUtils.isNumber accepts.
        if (TextUtils.isEmpty(height) || !StringUtils.isNumber(height)) {
            return;
        }

        // Layout params may only be changed on the UI thread, so the resize is posted to the
        // WebView's queue.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params;
                ViewParent parentLayout = mWebView.getParent();
                // When the WebView sits in a FrameLayout, the parent is resized instead. The
                // height is read as dp, truncated to an int, then converted to pixels, so "120.7"
                // becomes 120 dp.
                if (parentLayout instanceof FrameLayout) {
                    View layout = (View) parentLayout;
                    params = layout.getLayoutParams();
                    params.height = DensityUtils.dp2px(mContext, (int) Float.parseFloat(height));
                    layout.setLayoutParams(params);
                } else {
                    params = mWebView.getLayoutParams();
                    params.height = DensityUtils.dp2px(mContext, (int) Float.parseFloat(height));
                    mWebView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 所选时间
     *
     * @param startTime
     * @param endTime
     */
    @JavascriptInterface
    public void selectedTime(String startTime, String endTime) {
        // Acts on whichever Activity AppManager reports as current.
        Activity currentActivity = AppManager.getInstance().currentActivity();

        // Both times must be non-empty to be returned as RESULT_OK extras on the Activity's own
        // Intent. Otherwise the Activity finishes with no result set here.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            currentActivity.setResult(Activity.RESULT_OK, currentActivity.getIntent()
                    .putExtra("startDateTime", startTime)
                    .putExtra("endDateTime", endTime));
            currentActivity.finish();
        } else {
            currentActivity.finish();
        }
    }
}
