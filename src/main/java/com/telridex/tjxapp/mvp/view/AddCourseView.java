/*
 * Hands the view a CoursePlan on success and, separately, an ArrayList of course types.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.CourseType;

import java.util.ArrayList;

public interface AddCourseView extends BaseView {
    void onSuccess(CoursePlan coursePlan);

    void getCourseTypeListSuccess(ArrayList<CourseType> list);
}
