/*
 * Reports an uploaded Image, a fetched Teacher and a completed delete to the view.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;

public interface DisplayWallView extends BaseView {
    void uploadSuccess(Image image);

    void getTeacherSuccess(Teacher teacher);

    void delSuccess();
}
