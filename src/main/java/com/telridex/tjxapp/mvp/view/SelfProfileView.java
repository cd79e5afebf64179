/*
 * Callbacks for a fetched Teacher and for a completed edit, which has no payload.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Teacher;

public interface SelfProfileView extends BaseView {

    void getTeacherSuccess(Teacher teacher);

    void editSuccess();

}
