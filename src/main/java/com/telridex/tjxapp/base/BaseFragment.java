/*
 * Sets up fragment pages in lifecycle order: onAttach stores the host activity, onCreateView
 * inflates the layout into mView, and onViewCreated then runs initViews and initListeners.
 * findViewById searches mView, so it works only from onCreateView onward. The dialog helpers
 * forward to the host only when it is a BaseActivity, and do nothing otherwise, including before
 * the page is attached.
 */
package com.telridex.tjxapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telridex.tjxapp.utils.ToastUtils;

/**
 * Every page: its view (mView) is getLayoutId() inflated, then initViews and initListeners run. The page is its
 * own click listener; the loading dialog is the host screen's.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected Activity mContext;

    protected View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // system attaches the returned view itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after mView is set, so subclasses can call findViewById here.
        initViews();
        initListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected <T extends View> T findViewById(int id) {
        // Throws a NullPointerException if called before onCreateView, because mView is still null
        // at that point.
        return mView.findViewById(id);
    }

    /**
     * Called each time the page becomes the one the user sees (in a ViewPager).
     */
    protected void onVisible() {
    }

    /**
     * ViewPager adapters can call this before the page's view exists, so an onVisible override
     * must not assume initViews has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void showMessage(String msg) {
        ToastUtils.getInstance().show(msg);
    }

    public void showProgressDialog(String msg) {
        // Does nothing when the host is not a BaseActivity or the page is not attached, since
        // instanceof is false for null.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgressDialog(msg);
        }
    }

    public void dismissDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissDialog();
        }
    }
}
