/*
 * Second step of sign-up: collects a name, a password, the repeated password and the sex, then
 * submits them with the access key that RegisterActivity put in the launching intent. The two sex
 * rows swap the icons and set the sex flag; any other clicked view calls mPresenter.register.
 * toLogin is the view callback that leads back to the login screen through AppManager.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.presenter.RegisterConfirmPresenter;
import com.telridex.tjxapp.mvp.view.RegisterConfirmView;
import com.telridex.tjxapp.utils.AppManager;

public class RegisterConfirmActivity extends BaseMVPActivity<RegisterConfirmView, RegisterConfirmPresenter> implements RegisterConfirmView {
    private EditText register_confirm_et_name;
    private EditText register_confirm_et_password;
    private EditText register_confirm_et_repassword;

    private ViewGroup register_confirm_ll_man;
    private ViewGroup register_confirm_ll_woman;

    private ImageView register_confirm_iv_man;
    private ImageView register_confirm_iv_woman;

    /**
     * True means man; it starts as man, so submitting without tapping a row sends "M".
     */
    private boolean sex = true;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        register_confirm_iv_man = findViewById(R.id.register_confirm_iv_man);
        register_confirm_iv_woman = findViewById(R.id.register_confirm_iv_woman);
        register_confirm_ll_man = findViewById(R.id.register_confirm_ll_man);
        register_confirm_ll_woman = findViewById(R.id.register_confirm_ll_woman);
        register_confirm_et_password = findViewById(R.id.register_confirm_et_password);
        register_confirm_et_repassword = findViewById(R.id.register_confirm_et_repassword);
        register_confirm_et_name = findViewById(R.id.register_confirm_et_name);
    }

    @Override
    protected void initListeners() {
        register_confirm_ll_man.setOnClickListener(this);
        register_confirm_ll_woman.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each row sets both icons so exactly one appears selected at a time.
            case R.id.register_confirm_ll_man:
                register_confirm_iv_man.setImageResource(R.drawable.sex_man_selected);
                register_confirm_iv_woman.setImageResource(R.drawable.sex_woman_unselected);
                sex = true;
                break;
            case R.id.register_confirm_ll_woman:
                register_confirm_iv_man.setImageResource(R.drawable.sex_man_unselected);
                register_confirm_iv_woman.setImageResource(R.drawable.sex_woman_selected);
                sex = false;
                break;
            default:
                // Both passwords are passed as typed, leaving the presenter to compare them; the
                // access key is read from the launching intent under the same "accessKey" name
                // RegisterActivity used.
                mPresenter.register(register_confirm_et_name.getText().toString(),
                        register_confirm_et_password.getText().toString(),
                        register_confirm_et_repassword.getText().toString(),
                        sex ? "M" : "F",
                        getIntent().getStringExtra("accessKey"));
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_confirm;
    }

    @Override
    public void toLogin() {
        // Hands navigation to AppManager's finishTo with the login screen as target.
        AppManager.getInstance().finishTo(LoginActivity.class);
    }
}
