/*
 * Lists the students booked into a course, each with avatar, gender mark, name and phone number,
 * plus buttons to cancel the booking, sign in and transfer course. The buttons are active only
 * while the appointment has neither a serial number nor a class record; otherwise they are greyed
 * out and a sign mark is shown. Cancelling calls back into the hosting CourseDetailsActivity,
 * while sign-in and transfer open their own screens. The adapter must therefore be built with that
 * activity as its context.
 */
package com.telridex.tjxapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.CourseDetailsActivity;
import com.telridex.tjxapp.activity.SignActivity;
import com.telridex.tjxapp.activity.TransferCourseActivity;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CourseDetailsAdapter extends BaseRVAdapter<Appointment> {

    public CourseDetailsAdapter(Context context, List<Appointment> list) {
        super(context, R.layout.adapter_course_details, list);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder, View itemView) {
        // Only delegates to the base adapter.
        super.onViewHolderCreated(holder, itemView);
    }

    @Override
    protected void convert(ViewHolder holder, final Appointment appointment, final int position) {
        // The student is used without a null check, so each appointment bound here must carry one.
        final Student student = appointment.getStudent();
        TextView course_details_tv_cancel_sign = holder.getView(R.id.course_details_tv_cancel_sign);
        TextView tv_name = holder.getView(R.id.course_details_tv_name);
        AppUtils.setSexIcon(student.getSex(), tv_name);

        AppUtils.setStudentIconFromHolder(mContext, holder, appointment.getStudent());
        holder.setText(R.id.course_details_tv_name, student.getRealName());
        holder.setText(R.id.course_details_tv_mobile, student.getMobile());

        TextView course_details_tv_cancel_course = holder.getView(R.id.course_details_tv_cancel_course);
        TextView course_details_tv_transfer_course = holder.getView(R.id.course_details_tv_transfer_course);
        // When both fields are null, all three actions are enabled and shown in green. If either
        // field is set, the actions are disabled, drawn in a fixed grey and the sign mark is
        // shown.
        if (appointment.getSerialNumber() == null && appointment.getClassRecord() == null){
            course_details_tv_cancel_sign.setEnabled(true);
            course_details_tv_cancel_course.setEnabled(true);
            course_details_tv_transfer_course.setEnabled(true);
            course_details_tv_cancel_sign.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_green));
            course_details_tv_cancel_course.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_green));
            course_details_tv_transfer_course.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_green));
            holder.setVisible(R.id.course_details_iv_sign, false);
        } else{
            course_details_tv_cancel_sign.setEnabled(false);
            course_details_tv_cancel_course.setEnabled(false);
            course_details_tv_transfer_course.setEnabled(false);
            course_details_tv_cancel_sign.setTextColor(Color.parseColor("#cfcfcf"));
            course_details_tv_cancel_course.setTextColor(Color.parseColor("#cfcfcf"));
            course_details_tv_transfer_course.setTextColor(Color.parseColor("#cfcfcf"));
            holder.setVisible(R.id.course_details_iv_sign, true);
        }

        //取消预约
        course_details_tv_cancel_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmed cancellation passes the appointment id and the bound position to the
                // activity. mContext must be a CourseDetailsActivity, or the cast fails when the
                // user confirms.
                new AlertDialogCompat(mContext)
                        .setmsg("您是否真的要取消预约?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((CourseDetailsActivity) mContext).cancelAppointment(appointment.getAppointmentId(), position);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        //签到
        holder.setOnClickListener(R.id.course_details_tv_cancel_sign, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in screen receives only the student's id.
                Intent intent = new Intent(mContext, SignActivity.class);
                intent.putExtra("studentId", student.getStudentId());
                mContext.startActivity(intent);
            }
        });
        //转课
        holder.setOnClickListener(R.id.course_details_tv_transfer_course, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole appointment goes into the intent, so it must be a type Intent can
                // carry as an extra. The result returns to the hosting activity's onActivityResult
                // with request code 1, which requires mContext to be an Activity.
                Intent intent = new Intent(mContext, TransferCourseActivity.class)
                        .putExtra("appointment", appointment);
                ((Activity) mContext).startActivityForResult(intent, 1);

            }
        });

    }
}
