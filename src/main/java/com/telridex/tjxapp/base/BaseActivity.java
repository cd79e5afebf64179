package com.telridex.tjxapp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.telridex.tjxapp.utils.AppManager;
import com.telridex.tjxapp.utils.ToastUtils;

/**
 * Every screen: onCreate shows getLayoutId() (0: the screen sets its layout itself), then calls initViews and
 * initListeners. The screen is its own click listener, and it offers the BaseView methods (toast messages, the
 * loading dialog). The title bar (view.TitleBar in the layouts) closes the screen by itself.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public BaseActivity mContext;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getInstance().addActivity(this);
        setContentViewBefore();
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initViews(savedInstanceState);
        initListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initListeners();

    /**
     * Runs before the layout is set.
     */
    protected void setContentViewBefore() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Screens that care about a failed network override this.
     */
    public void networkError() {
    }

    public void toast(String msg) {
        ToastUtils.getInstance().show(msg);
    }

    public void showMessage(String msg) {
        toast(msg);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void hideKeyBoard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            hideKeyBoard(focus);
        }
    }

    public void hideKeyBoard(TextView view) {
        hideKeyBoard((View) view);
    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
