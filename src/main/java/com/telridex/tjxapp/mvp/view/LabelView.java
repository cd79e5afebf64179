/*
 * Hands the view a Teacher and a List of label strings.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Teacher;

import java.util.List;

public interface LabelView extends BaseView {
    void getTeacherSuccess(Teacher teacher);

    void getLabelsListSuccess(List<String> list);
}
