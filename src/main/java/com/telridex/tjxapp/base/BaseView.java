package com.telridex.tjxapp.base;

/**
 * What every screen offers its presenter: a message, and the loading dialog of a request.
 */
public interface BaseView {

    void showMessage(String msg);

    void showProgressDialog(String msg);

    void dismissDialog();
}
