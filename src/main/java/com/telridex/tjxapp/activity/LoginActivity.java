/*
 * Login screen offering mobile-and-password login and third-party login through the UMShareAPI
 * social SDK. Password login goes to the presenter, which answers through toMain. Social login
 * fetches the platform profile, and onComplete forwards it to the presenter's otherLogin, which
 * answers with toMain or toBindMobile. toMain stores the mobile number under "loginName", and
 * initViews reads it to prefill the field on the next visit.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.presenter.LoginPresenter;
import com.telridex.tjxapp.mvp.view.LoginView;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.UserUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends BaseMVPActivity<LoginView, LoginPresenter> implements LoginView, UMAuthListener {

    private EditText login_et_mobile;
    private EditText login_et_password;
    private Button login_btn_login;
    private UMShareAPI mShareAPI;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        login_et_mobile = findViewById(R.id.login_et_mobile);
        login_et_password = findViewById(R.id.login_et_password);
        login_btn_login = findViewById(R.id.login_btn_login);
        mShareAPI = UMShareAPI.get(getApplicationContext());
        // The field is empty when no login has succeeded yet.
        login_et_mobile.setText(SharedPreferencesUtil.getInstance().getSharedPreferences().getString("loginName", ""));
    }

    @Override
    protected void initListeners() {
        login_btn_login.setOnClickListener(this);
        findViewById(R.id.login_tv_register).setOnClickListener(this);
        findViewById(R.id.login_tv_forget_password).setOnClickListener(this);
        findViewById(R.id.login_iv_other_wechat).setOnClickListener(this);
        findViewById(R.id.login_iv_other_weibo).setOnClickListener(this);
        findViewById(R.id.login_iv_other_qq).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void toMain(User user) {
        // The mobile number is saved before navigation so the next visit to this screen can
        // prefill it.
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putString("loginName", user.getMobile()).apply();
        UserUtils.getInstance().setUser(user);
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public String getMobile() {
        return login_et_mobile.getText().toString();
    }

    @Override
    public String getPassword() {
        return login_et_password.getText().toString();
    }

    @Override
    public void onClick(View view) {
        // The base class's onClick runs first for every view registered in initListeners.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login_btn_login:
                mPresenter.login(getMobile(), getPassword());
                break;
            case R.id.login_tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.login_tv_forget_password:
                startActivity(ForgetPasswordActivity.class);
                break;
            case R.id.login_iv_other_wechat:
                // Each platform button asks the SDK for the user's profile with this activity as
                // the listener, so the result arrives in onComplete, onError or onCancel.
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.login_iv_other_weibo:
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                break;
            case R.id.login_iv_other_qq:
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social SDK receives the activity result here so it can complete the platform
        // authorization.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK instance is released when the screen is destroyed, and the field is cleared.
        mShareAPI.release();
        mShareAPI = null;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        StringBuilder builder = new StringBuilder();
        for (String key : data.keySet()) {
            builder.append("key:").append(key).append("---value:").append(data.get(key));
            builder.append("\n");
        }
        // The platform becomes the type string sent to the presenter: SINA gives "sina", QQ gives
        // "qq", WEIXIN gives "wechat", and any other platform an empty string.
        String type = "";
        if (platform == SHARE_MEDIA.SINA) {
            type = "sina";
        } else if (platform == SHARE_MEDIA.QQ) {
            type = "qq";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            type = "wechat";
        }
        // The whole profile map is also sent as JSON alongside uid, name, gender and iconurl. Each
        // of these is null when the platform's map lacks that key.
        mPresenter.otherLogin(data.get("uid"), data.get("name"), data.get("gender"), data.get("iconurl"), type,
                GsonUtil.getInstance().toJson(data));

    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        t.printStackTrace();
        LogUtils.i(t.getClass().getName());
        // The same not-installed toast is shown for every error, whatever its cause.
        toast("尚未安装");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        toast("取消了授权");
    }

    @Override
    public void toBindMobile(User user) {
        // Unlike toMain, this leaves the login screen open underneath BindMobileActivity.
        UserUtils.getInstance().setUser(user);
        startActivity(BindMobileActivity.class);
    }
}
