/*
 * One callback, which a presenter calls to send the view to login.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

public interface RegisterConfirmView extends BaseView {

    void toLogin();

}
