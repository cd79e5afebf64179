package com.telridex.tjxapp.base;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.telridex.tjxapp.BuildConfig;
import com.telridex.tjxapp.utils.FileDirUtil;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: gives the helpers that need one their context, and sets up the logger, push and sharing.
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;
    private static Handler sMainHandler;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sMainHandler = new Handler(Looper.getMainLooper());
        Logger.init("telridex").methodCount(0).logLevel(BuildConfig.DEBUG ? LogLevel.FULL : LogLevel.NONE);
        SharedPreferencesUtil.getInstance().init(this);
        ToastUtils.getInstance().setContext(this);
        HtmlUtils.getInstance().setContext(this);
        FileDirUtil.getInstance().setContext(this);
        JPushInterface.init(this);
        UMShareAPI.get(this);
        // Asks WebView to draw the whole document rather than only the visible area (the share
        // poster captures long pages); it holds only if asked before any WebView is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }
}
