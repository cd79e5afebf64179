/*
 * First step of binding a phone number: the user requests a verification code for the typed
 * number, then submits the number and code for checking, both with the purpose "bindMobile". The
 * presenter drives the code button through setCodeViewEnable, countDown and resetCodeView. A
 * passed check yields an access key, which success forwards to BindMobileConfirmActivity.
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
import com.telridex.tjxapp.utils.UserUtils;

public class BindMobileActivity extends BaseMVPActivity<CodeView, CodePresenter> implements CodeView {
    private EditText bindmobile_et_code;
    private EditText bindmobile_et_mobile;
    private TextView bindmobile_tv_confirm_code;
    /**
     * Kept so that onDestroy can cancel the running countdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bindmobile_et_code = findViewById(R.id.bindmobile_et_code);
        bindmobile_et_mobile = findViewById(R.id.bindmobile_et_mobile);
        bindmobile_tv_confirm_code = findViewById(R.id.bindmobile_tv_confirm_code);

    }

    @Override
    protected void initListeners() {
        bindmobile_tv_confirm_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the code button is registered here; any other view id that reaches this method
        // submits the code check.
        switch (view.getId()) {
            case R.id.bindmobile_tv_confirm_code:
                mPresenter.sendCode(getMobile(), "bindMobile");
                break;
            default:
                mPresenter.checkCode(getMobile(), getCode(), "bindMobile");
                break;
        }
    }


    @Override
    public String getMobile() {
        // Read from the field on each call, so sendCode and checkCode both get the current text.
        return bindmobile_et_mobile.getText().toString();
    }

    @Override
    public String getCode() {
        return bindmobile_et_code.getText().toString();
    }

    @Override
    public void setCodeViewEnable(boolean enable) {
        bindmobile_tv_confirm_code.setEnabled(enable);
    }

    @Override
    public void resetCodeView() {
        // Restores the original label and makes the button usable again.
        bindmobile_tv_confirm_code.setText("获取验证码");
        setCodeViewEnable(true);
    }

    @Override
    public synchronized void countDown() {
        // Counts down 60 s in 1 s ticks and shows the whole seconds left. For example,
        // millisUntilFinished = 59000 shows "59秒". onFinish restores the label and re-enables
        // the button.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bindmobile_tv_confirm_code.setText(millisUntilFinished/1000 + "秒");
            }

            @Override
            public void onFinish() {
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
        // The cached user takes the number that is in the field at this moment, before the next
        // screen opens.
        UserUtils.getInstance().getUser().setMobile(getMobile());
        startActivity(new Intent(mContext, BindMobileConfirmActivity.class).putExtra("accessKey", accessKey));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }
}
