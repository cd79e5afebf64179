/*
 * Single callback handing the view the User whose info was checked.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.User;

public interface LauncherView extends BaseView {
    void checkUserInfoSuccess(User user);
}
