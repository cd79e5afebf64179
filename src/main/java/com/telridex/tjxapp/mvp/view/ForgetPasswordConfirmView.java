/*
 * Adds one no-argument success callback to BaseView.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;

public interface ForgetPasswordConfirmView extends BaseView {
    void success();
}
