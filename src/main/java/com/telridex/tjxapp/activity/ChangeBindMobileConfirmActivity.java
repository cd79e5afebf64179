/*
 * Binds a new mobile number as the second step of the change. The user types the new number, and
 * the code request sends it with the purpose "updateMobile" and the "accessKey" extra from the
 * previous screen. Checking the typed code leads to success with a new key, which goes straight
 * into updateInfo. When the update succeeds, the user is logged out.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.presenter.ChangeBindMobileConfirmPresenter;
import com.telridex.tjxapp.mvp.view.ChangeBindMobileConfirmView;
import com.telridex.tjxapp.utils.AppUtils;

public class ChangeBindMobileConfirmActivity extends BaseMVPActivity<ChangeBindMobileConfirmView, ChangeBindMobileConfirmPresenter> implements ChangeBindMobileConfirmView {
    private EditText et_mobile;
    private TextView tv_code;
    private EditText et_code;
    private CountDownTimer countDownTimer;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        et_mobile = findViewById(R.id.et_mobile);
        tv_code = findViewById(R.id.tv_code);
        et_code = findViewById(R.id.et_code);

    }

    @Override
    protected void initListeners() {
        tv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_code:
                // The extra is read on each tap and is null when this screen was opened without
                // it.
                mPresenter.sendCode(getMobile(), "updateMobile", getIntent().getStringExtra("accessKey"));
                break;
            default:
                // It uses the same purpose, "updateMobile", as the send request, so the check
                // matches the code sent for the new number.
                mPresenter.checkCode(getMobile(), getCode(), "updateMobile");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_bind_mobile_confirm;
    }

    @Override
    public String getMobile() {
        // Unlike the first step, the number comes from what was typed; nothing here trims it or
        // checks its format.
        return et_mobile.getText().toString();
    }

    @Override
    public String getCode() {
        return et_code.getText().toString();
    }

    @Override
    public void setCodeViewEnable(boolean enable) {
        tv_code.setClickable(enable);
    }

    @Override
    public void resetCodeView() {
        tv_code.setText("获取验证码");
        tv_code.setClickable(true);
    }

    @Override
    public void countDown() {
        // This is the same sixty-second, one-second-tick countdown as the first step; the text
        // shows the whole seconds left.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                resetCodeView();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The countdown updates this screen's views, so it ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void success(String accessKey) {
        // The key passed in here is the one returned by checkCode, not the intent extra, and it
        // authorises the number update.
        mPresenter.updateInfo(accessKey);
    }

    @Override
    public void updateSuccess() {
        // Once the bound number has changed, the session is ended by logging out.
        AppUtils.logout();
    }
}
