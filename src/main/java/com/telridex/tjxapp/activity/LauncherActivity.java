/*
 * Splash screen that decides where the app opens. checkLogin asks the presenter for the stored
 * user while a 3 s timer runs. If checkUserInfoSuccess arrives first, the user is cached in
 * UserUtils and the target switches from LoginActivity to MainActivity. When the timer fires, the
 * activity starts the target, going through GuideActivity when the guide applies, and finishes.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.presenter.LauncherPresenter;
import com.telridex.tjxapp.mvp.view.LauncherView;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.UserUtils;

public class LauncherActivity extends BaseMVPActivity<LauncherView, LauncherPresenter> implements LauncherView {

    private boolean isShowGuide = false;
    // 分发目标页面
    private volatile Class<? extends Activity> mTargetClass = LoginActivity.class;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        checkLogin();
        // The jump reads mTargetClass only when the 3 s delay ends, so only a login check that
        // completes before then leads straight to MainActivity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // With the guide enabled, it is shown once per version name. The "guide_" +
                    // versionName flag is set to true after the first dispatch, so later launches
                    // of the same version jump normally.
                    if (isShowGuide) {
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        if (!SharedPreferencesUtil.getInstance().getSharedPreferences().getBoolean("guide_" + versionName, false)) {
                            guideJump();
                        } else {
                            normalJump();
                        }
                        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putBoolean("guide_" + versionName, true).apply();
                    } else {
                        normalJump();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package info cannot be read, no jump happens and the splash screen
                    // stays open.
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    private void guideJump() {
        // The chosen target class is passed along as the "targetClass" extra.
        startActivity(new Intent(mContext, GuideActivity.class).putExtra("targetClass", mTargetClass));
        finish();
    }

    private void normalJump() {
        startActivity(mTargetClass);
        finish();
    }

    /**
     * 检查登录状态
     */
    private void checkLogin() {
        mPresenter.checkUserInfo();
    }

    @Override
    public void networkError() {

    }

    @Override
    public void checkUserInfoSuccess(User user) {
        UserUtils.getInstance().setUser(user);
        // 直接跳主页
        mTargetClass = MainActivity.class;
    }

    @Override
    protected void onDestroy() {
        // a user who left during the 3 s is not sent on to the target
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
