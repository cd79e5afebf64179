/*
 * Binds each appointment to a row showing the student's name with a gender badge beside it and the
 * avatar. The row also shows the appointment's time span, which AppUtils formats from its start
 * and end dates.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AppointmentListAdapter extends BaseRVAdapter<Appointment> {

    public AppointmentListAdapter(Context context, List<Appointment> list) {
        super(context, R.layout.adapter_appointment_list, list);
    }

    @Override
    protected void convert(ViewHolder holder, Appointment appointment, int position) {
        TextView tv_name = holder.getView(R.id.appointment_list_tv_name);
        // A resource id of 0 means no drawable, so an appointment without a student gets no badge
        // and an empty name. Otherwise a true result from the sex code picks the man badge and
        // false picks the woman badge.
        tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, appointment.getStudent() == null ? 0
                : AppUtils.getSexFromCode_b(appointment.getStudent().getSex()) ?
                R.drawable.word_man : R.drawable.word_woman, 0);
        holder.setText(R.id.appointment_list_tv_name, appointment.getStudent() == null ? "" : appointment.getStudent().getRealName());
        holder.setText(R.id.appointment_list_tv_appointment_time, AppUtils.getAppointmentDateTimeFormStartAndEnd(appointment.getOrderBeginDate(), appointment.getOrderEndDate()));

        AppUtils.setStudentIconFromHolder(mContext, holder, appointment.getStudent());

    }

}
