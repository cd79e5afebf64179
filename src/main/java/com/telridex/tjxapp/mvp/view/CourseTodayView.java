/*
 * Delivers an ArrayList of CourseToday entries, or a tips string on failure.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.CourseToday;

import java.util.ArrayList;

public interface CourseTodayView extends BaseView {

    void getCourseListSuccess(ArrayList<CourseToday> list);

    void getCourseListFail(String tips);
}
