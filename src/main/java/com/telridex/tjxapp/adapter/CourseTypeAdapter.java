/*
 * Lists course categories, each row showing a name, an introduction and an icon. The icon is built
 * by the shared student-avatar helper from the course's image, name and color, and the constructor
 * sets up an empty-state message.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 课程类型
 */

public class CourseTypeAdapter extends BaseRVAdapter<CourseType> {

    public CourseTypeAdapter(Context context, List<CourseType> data) {
        super(context, R.layout.adapter_course_type, data);
        setEmptyMessage("课程分类");
        setEmptyEnable(true);
    }

    @Override
    protected void convert(ViewHolder holder, CourseType courseType, int position) {
        holder.setText(R.id.course_type_tv_name, courseType.getName());
        holder.setText(R.id.course_type_tv_intro, courseType.getIntro());
        AppUtils.setStudentIconFromHolder(mContext, holder, courseType.getCourseImg(), courseType.getCourseName(), courseType.getCourseColor());
    }

}
