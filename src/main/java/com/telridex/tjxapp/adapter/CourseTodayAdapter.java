/*
 * Lists today's scheduled classes, one row per CourseToday, with the joined student names and the
 * appointment time range built from its start and end dates. A class with exactly one student
 * shows that student's avatar and sex badge; any other count shows a shared group avatar with no
 * badge.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.CourseToday;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日排课
 */

public class CourseTodayAdapter extends BaseRVAdapter<CourseToday> {

    public CourseTodayAdapter(Context context, List<CourseToday> data) {
        super(context, R.layout.adapter_course_today, data);
        setEmptyEnable(true);
        setEmptyMessage("排课");
    }

    @Override
    protected void convert(ViewHolder holder, CourseToday courseToday, int position) {
        // 学生姓名
        TextView nameText = holder.getView(R.id.course_today_tv_name);
        ArrayList<Student> students = courseToday.getStudent();
        boolean isSingle = true;
        // No student or more than one marks a group class; exactly one keeps the single-student
        // path, which reads the first entry.
        if (students.size() != 1) {
            // 多人
            isSingle = false;
        }
        StringBuilder builder = new StringBuilder();
        // Joins the names with commas and then drops the trailing comma, so students A and B give
        // "A,B"; an empty list leaves the builder empty and nothing is deleted.
        for (Student student : students) {
            builder.append(student.getRealName()).append(",");
        }
        if (!TextUtils.isEmpty(builder)) {
            builder.deleteCharAt(builder.length() - 1);
        }
        nameText.setText(builder);
        if (isSingle) {
            // 是单人
            Student singleStudent = students.get(0);
            AppUtils.setStudentIconFromHolder(mContext, holder, singleStudent.getHeadImg(), singleStudent.getHeadName(), singleStudent.getHeadColor());
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppUtils.getSexFromCode_b(students.get(0).getSex()) ? R.drawable.word_man : R.drawable.word_woman, 0);
        } else {
            // 是多人
            AppUtils.setStudentIconFromHolder(mContext, holder, null, "团体", "#2B2D44");
            // The group avatar uses no image, a fixed label and a fixed dark color; clearing all
            // drawables removes any sex badge that a recycled single-student row may still carry.
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // 时间
        holder.setText(R.id.course_today_tv_appointment_time, AppUtils.getAppointmentDateTimeFormStartAndEnd(
                courseToday.getOrderBeginDate(),
                courseToday.getOrderEndDate()));
    }

}
