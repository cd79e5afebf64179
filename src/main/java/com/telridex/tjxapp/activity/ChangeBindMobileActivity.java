/*
 * Verifies the currently bound mobile number by SMS code as the first step of changing it. Tapping
 * the code button asks the presenter to send a code to the logged-in user's number with the
 * purpose "checkMobile". Any other click that reaches onClick submits the typed code. The
 * presenter drives the button through setCodeViewEnable, countDown and resetCodeView. On success
 * it passes an access key here, and that key is handed to the confirm screen.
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

public class ChangeBindMobileActivity extends BaseMVPActivity<CodeView, CodePresenter> implements CodeView {
    private TextView tv_code;
    private CountDownTimer countDownTimer;
    private EditText et_code;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_mobile)).setText("原手机号:" + UserUtils.getInstance().getUser().getMobile());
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
        // Only tv_code is registered here; any other view whose clicks arrive through super
        // submits the code check.
        switch (view.getId()) {
            case R.id.tv_code:
                mPresenter.sendCode(getMobile(), "checkMobile");
                break;
            default:
                mPresenter.checkCode(getMobile(), getCode(), "checkMobile");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_bind_mobile;
    }

    @Override
    public String getMobile() {
        // The number is always the stored user's number, never typed input, so the code goes to
        // the currently bound phone.
        return UserUtils.getInstance().getUser().getMobile();
    }

    @Override
    public String getCode() {
        return et_code.getText().toString();
    }

    @Override
    public void setCodeViewEnable(boolean enable) {
        // This only blocks taps; the countdown text is left as it is.
        tv_code.setClickable(enable);
    }

    @Override
    public void resetCodeView() {
        tv_code.setText("获取验证码");
        tv_code.setClickable(true);
    }

    @Override
    public void countDown() {
        // Sixty seconds in one-second ticks. Integer division gives whole seconds, so 45900 ms
        // left shows "45秒".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // The finished countdown restores the label and makes the button tappable again.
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
        // The key from this successful check is the proof the confirm screen sends along with its
        // own code request.
        startActivity(new Intent(mContext, ChangeBindMobileConfirmActivity.class).putExtra("accessKey", accessKey));
    }
}
