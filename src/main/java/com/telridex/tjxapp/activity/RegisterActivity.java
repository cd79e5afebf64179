/*
 * First step of sign-up: the user enters a mobile number, requests a verification code with the
 * "register" purpose, then submits the code for checking. The presenter works through the CodeView
 * methods, reading getMobile and getCode and driving the button through setCodeViewEnable,
 * countDown and resetCodeView. success receives an access key and forwards it to
 * RegisterConfirmActivity. The countdown timer is the one piece of state that onDestroy must clean
 * up.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.presenter.CodePresenter;
import com.telridex.tjxapp.mvp.view.CodeView;

public class RegisterActivity extends BaseMVPActivity<CodeView, CodePresenter> implements CodeView {
    private EditText register_et_code;
    private EditText register_et_mobile;
    private TextView register_tv_confirm_code;
    private CountDownTimer countDownTimer;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        register_et_code = findViewById(R.id.register_et_code);
        register_et_mobile = findViewById(R.id.register_et_mobile);
        register_tv_confirm_code = findViewById(R.id.register_tv_confirm_code);
    }

    @Override
    protected void initListeners() {
        register_tv_confirm_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.register_tv_confirm_code:
                mPresenter.sendCode(getMobile(), "register");
                break;
            // Any other clicked view submits the mobile and code for checking under the "register"
            // purpose.
            default:
                mPresenter.checkCode(getMobile(), getCode(), "register");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public String getMobile() {
        return register_et_mobile.getText().toString();
    }

    @Override
    public String getCode() {
        return register_et_code.getText().toString();
    }

    @Override
    public void setCodeViewEnable(boolean enable) {
        register_tv_confirm_code.setEnabled(enable);
    }

    @Override
    public void resetCodeView() {
        // Restores the button label and re-enables it, letting the user request another code.
        register_tv_confirm_code.setText("获取验证码");
        setCodeViewEnable(true);
    }

    @Override
    public synchronized void countDown() {
        // Counts down 60 seconds in 1-second ticks. Integer division shows whole seconds, so 42500
        // ms left shows 42秒. onFinish restores the button. Each call creates a new timer and keeps
        // only the newest in countDownTimer.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                register_tv_confirm_code.setText(millisUntilFinished / 1000 + "秒");
            }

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
        // The access key travels in the intent and is read by the next step when it submits the
        // registration.
        Intent intent = new Intent(mContext, RegisterConfirmActivity.class);
        intent.putExtra("accessKey", accessKey);
        startActivity(intent);

    }
}
