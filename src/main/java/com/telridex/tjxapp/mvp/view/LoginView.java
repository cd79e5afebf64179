/*
 * Exposes mobile and password getters, and routes a User to either toBindMobile or toMain.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.User;

public interface LoginView extends BaseView {
    String getMobile();

    String getPassword();

    void toBindMobile(User user);

    void toMain(User user);
}
