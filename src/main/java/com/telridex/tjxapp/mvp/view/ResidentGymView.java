/*
 * One callback, which delivers a fetched Teacher to the view.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Teacher;

public interface ResidentGymView extends BaseView {

    void getTeacherSuccess(Teacher teacher);

}
