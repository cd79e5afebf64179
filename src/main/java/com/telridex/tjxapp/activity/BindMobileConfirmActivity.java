/*
 * Second step of binding a phone number: it takes the access key from the intent, lets the user
 * pick a sex and enter a name, and sends all three to the presenter. When the presenter calls
 * toMain with the returned user, that user is stored, the push alias is set, and AppManager closes
 * screens back to MainActivity.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.presenter.BindMobileConfirmPresenter;
import com.telridex.tjxapp.mvp.view.BindMobileConfirmView;
import com.telridex.tjxapp.utils.AppManager;
import com.telridex.tjxapp.utils.UserUtils;

public class BindMobileConfirmActivity extends BaseMVPActivity<BindMobileConfirmView, BindMobileConfirmPresenter> implements BindMobileConfirmView {
    private ViewGroup bindmobile_confirm_ll_man;
    private ViewGroup bindmobile_confirm_ll_woman;
    private ImageView bindmobile_confirm_iv_man;
    private ImageView bindmobile_confirm_iv_woman;
    private EditText bindmobile_confirm_et_name;

    /**
     * true means man: the screen starts with man chosen and sends "M" unless the woman option is
     * tapped.
     */
    private boolean sex = true;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bindmobile_confirm_iv_man = findViewById(R.id.bindmobile_confirm_iv_man);
        bindmobile_confirm_iv_woman = findViewById(R.id.bindmobile_confirm_iv_woman);

        bindmobile_confirm_ll_man = findViewById(R.id.bindmobile_confirm_ll_man);
        bindmobile_confirm_ll_woman = findViewById(R.id.bindmobile_confirm_ll_woman);
        bindmobile_confirm_et_name = findViewById(R.id.bindmobile_confirm_et_name);
    }

    @Override
    protected void initListeners() {
        bindmobile_confirm_ll_man.setOnClickListener(this);
        bindmobile_confirm_ll_woman.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bindmobile_confirm_ll_man:
                // Each choice sets both icons, so only one of them looks selected.
                bindmobile_confirm_iv_man.setImageResource(R.drawable.sex_man_selected);
                bindmobile_confirm_iv_woman.setImageResource(R.drawable.sex_woman_unselected);
                sex = true;
                break;
            case R.id.bindmobile_confirm_ll_woman:
                bindmobile_confirm_iv_man.setImageResource(R.drawable.sex_man_unselected);
                bindmobile_confirm_iv_woman.setImageResource(R.drawable.sex_woman_selected);
                sex = false;
                break;
            default:
                // Any other clicked view submits; the name is sent exactly as typed, even when it
                // is empty.
                mPresenter.bindMobile(getIntent().getStringExtra("accessKey"), sex ? "M" : "F", bindmobile_confirm_et_name.getText().toString());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile_confirm;
    }

    @Override
    public void toMain(User user) {
        UserUtils.getInstance().setUser(user);
        // The push alias is "user_" plus the user id, so id 42 gives "user_42"; the null argument
        // passes no callback.
        JPushInterface.setAlias(mContext, "user_" + user.getUserId(), null);
        AppManager.getInstance().finishAllToActivity(MainActivity.class);
    }
}
