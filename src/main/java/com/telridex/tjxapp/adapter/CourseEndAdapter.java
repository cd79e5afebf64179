/*
 * Binds finished appointments into a recycler list through the base adapter's convert hook, one
 * row per Appointment using the adapter_course_end layout. Each row shows the appointment's
 * student: real name with a sex badge on the right, mobile number and avatar. Tapping a row opens
 * the movement report screen for that appointment's class record, or shows a toast when there is
 * none.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MovementReportActivity;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.ToastUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 已完成的预约
 */

public class CourseEndAdapter extends BaseRVAdapter<Appointment> {

    public CourseEndAdapter(Context context, List<Appointment> data) {
        super(context, R.layout.adapter_course_end, data);
    }

    @Override
    protected void convert(ViewHolder holder, final Appointment appointment, int position) {
        Student student = appointment.getStudent();
        // 姓名
        TextView nameText = holder.getView(R.id.tv_name);
        // Passing 0 for the other three sides leaves them without drawables; only the right-hand
        // drawable is set, chosen from the student's sex code.
        nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppUtils.getSexFromCode_b(student.getSex()) ? R.drawable.word_man : R.drawable.word_woman, 0);
        nameText.setText(student.getRealName());
        // 手机号
        holder.setText(R.id.tv_mobile, student.getMobile());
        // 头像
        AppUtils.setStudentIconFromHolder(mContext, holder, student);

        // 查看已完成预约
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen needs a record id, so an appointment without a class record
                // can only show a toast instead of starting the activity.
                if (appointment.getClassRecord() != null) {
                    // 跳转到报告界面
                    Intent intent = new Intent(mContext, MovementReportActivity.class);
                    intent.putExtra("student", appointment.getStudent());
                    intent.putExtra("recordId", appointment.getClassRecord().getRecordId());
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.getInstance().show("该学员暂时没有上课记录");
                }
            }
        });
    }

}
