/*
 * Handles the first step of a password reset: the user asks the presenter to send a code to a
 * mobile number, then submits that code to be checked. The presenter reads input through getMobile
 * and getCode and drives the code button through setCodeViewEnable, countDown and resetCodeView.
 * When the check succeeds, success receives an access key and passes it to
 * ForgetPasswordConfirmActivity, which needs it to set the new password.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.presenter.CodePresenter;
import com.telridex.tjxapp.mvp.view.CodeView;

public class ForgetPasswordActivity extends BaseMVPActivity<CodeView, CodePresenter>
        implements CodeView {

    private TextView forget_password_et_mobile;
    private TextView forget_password_et_code;
    private TextView forget_password_tv_confirm_code;
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        forget_password_et_mobile = findViewById(R.id.forget_password_et_mobile);
        forget_password_et_code = findViewById(R.id.forget_password_et_code);
        forget_password_tv_confirm_code = findViewById(R.id.forget_password_tv_confirm_code);
    }

    @Override
    protected void initListeners() {
        forget_password_tv_confirm_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the code button sends a code; every other click that reaches this handler checks
        // the entered code.
        switch (v.getId()) {
            case R.id.forget_password_tv_confirm_code:
                // Both requests use the same "resetPassword" purpose, so the code checked is the
                // one sent for a reset.
                mPresenter.sendCode(getMobile(), "resetPassword");
                break;
            default:
                mPresenter.checkCode(getMobile(), getCode(), "resetPassword");
                break;
        }
    }

    @Override
    public String getMobile() {
        return forget_password_et_mobile.getText().toString();
    }

    @Override
    public String getCode() {
        return forget_password_et_code.getText().toString();
    }

    @Override
    public void setCodeViewEnable(boolean enable) {
        forget_password_tv_confirm_code.setEnabled(enable);
    }

    @Override
    public void resetCodeView() {
        // Restores the button's label and enables it again so another code can be requested.
        forget_password_tv_confirm_code.setText("获取验证码");
        setCodeViewEnable(true);
    }

    @Override
    public void countDown() {
        // Counts down 60 seconds in one-second ticks; integer division truncates, so 59500 ms left
        // shows as 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                forget_password_tv_confirm_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button returns to its requestable state.
                resetCodeView();
            }
        }.start();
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
        Intent intent = new Intent(mContext, ForgetPasswordConfirmActivity.class);
        intent.putExtra("accessKey", accessKey);
        startActivity(intent);
    }
}
