package com.telridex.tjxapp.base;

import android.os.Bundle;

/**
 * A page with a presenter: P (the second type argument) is created and attached to this page in onCreate,
 * before its view, and detached in onDestroy.
 */
public abstract class BaseMVPFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment {

    protected P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPresenter = BasePresenter.create(this, BaseMVPFragment.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
