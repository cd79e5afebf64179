package com.telridex.tjxapp.base;

import android.os.Bundle;

/**
 * A screen with a presenter: P (the second type argument) is created and attached to this screen before the
 * layout and initViews, and detached when the screen is destroyed.
 */
public abstract class BaseMVPActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity {

    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = BasePresenter.create(this, BaseMVPActivity.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
