/*
 * Single callback handing the view a User through toMain.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.User;

public interface BindMobileConfirmView extends BaseView {
    void toMain(User user);
}
