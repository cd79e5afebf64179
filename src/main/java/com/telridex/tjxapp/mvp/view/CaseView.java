/*
 * Callbacks reporting an uploaded Image, a completed save and a fetched Teacher to the view.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;

public interface CaseView extends BaseView {
    void uploadSuccess(Image image);

    void saveSuccess();

    void getTeacherSuccess(Teacher teacher);
}
