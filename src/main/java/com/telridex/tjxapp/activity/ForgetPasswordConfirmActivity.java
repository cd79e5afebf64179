/*
 * Handles the second step of a password reset: it takes the access key passed in by
 * ForgetPasswordActivity and sends it, with the two typed passwords, to the presenter on a click.
 * When the presenter reports success, a toast is shown and AppManager.finishTo is called with
 * LoginActivity.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.presenter.ForgettPasswordConfirmPresenter;
import com.telridex.tjxapp.mvp.view.ForgetPasswordConfirmView;
import com.telridex.tjxapp.utils.AppManager;

public class ForgetPasswordConfirmActivity
        extends BaseMVPActivity<ForgetPasswordConfirmView, ForgettPasswordConfirmPresenter>
        implements ForgetPasswordConfirmView {

    private EditText forget_password_confirm_et_password;
    private EditText forget_password_confirm_et_repassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password_confirm;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        forget_password_confirm_et_password = findViewById(R.id.forget_password_confirm_et_password);
        forget_password_confirm_et_repassword = findViewById(R.id.forget_password_confirm_et_repassword);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both password fields go through exactly as typed; this class does not compare them
        // itself. The access key is the extra that ForgetPasswordActivity.success puts in the
        // intent.
        mPresenter.resetPassword(getIntent().getStringExtra("accessKey"),
                forget_password_confirm_et_password.getText().toString(),
                forget_password_confirm_et_repassword.getText().toString());
    }

    @Override
    public void success() {
        toast("找回密码成功");
        AppManager.getInstance().finishTo(LoginActivity.class);
    }
}
