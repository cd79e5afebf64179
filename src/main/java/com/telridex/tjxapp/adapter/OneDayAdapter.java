/*
 * Builds each appointment row from its student list, showing a comma-joined name line and a time
 * range that AppUtils formats from the begin and end dates. Whether there is exactly one student
 * decides both the avatar and the sex marker beside the name.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one day's appointments; one student shows their own avatar, more than one (or none) shows
 * a shared group avatar.
 */
public class OneDayAdapter extends BaseRVAdapter<AppointmentCalendar> {

    public OneDayAdapter(Context context, List<AppointmentCalendar> datas) {
        super(context, R.layout.adapter_oneday, datas);
    }

    @Override
    protected void convert(ViewHolder holder, AppointmentCalendar item, int position) {
        TextView name = holder.getView(R.id.oneday_tv_name);
        ArrayList<Student> student = item.getStudent();
        // 判断是团体还是个人
        boolean flag = student.size() == 1;
        StringBuilder studentName = new StringBuilder();
        // Each name is followed by a comma, so students "A" and "B" first give "A,B,".
        for (Student bean : student) {
            studentName.append(bean.getRealName());
            // 拼接名字
            studentName.append(",");
        }
        // 去除末尾的","
        if (!TextUtils.isEmpty(studentName)) {
            studentName.deleteCharAt(studentName.length() - 1);
        }
        name.setText(studentName);
        // 设置头像
        if (flag) {
            // Index 0 exists here because flag holds only when the list has exactly one element.
            Student bean = student.get(0);
            AppUtils.setStudentIconFromHolder(mContext, holder, bean.getHeadImg(),
                    bean.getHeadName(), bean.getHeadColor());
            int resId = AppUtils.getSexFromCode_b(student.get(0).getSex()) ? R.drawable.word_man : R.drawable.word_woman;
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        } else {
            // Groups and empty lists both get this fixed label and colour, with no image URL.
            AppUtils.setStudentIconFromHolder(mContext, holder, null, "团体", "#2B2D44");
            // Clears a sex icon that a recycled single-student row may have left on the name.
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        holder.setText(R.id.oneday_tv_appointment_time,
                AppUtils.getAppointmentDateTimeFormStartAndEnd(item.getOrderBeginDate(),
                        item.getOrderEndDate()));
    }
}
