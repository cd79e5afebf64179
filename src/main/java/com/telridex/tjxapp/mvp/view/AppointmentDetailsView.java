/*
 * Callbacks for one appointment's details: the appointment and its course plan, recent class
 * records, the set, cancel and transfer results, and a confirmation message.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;

import java.util.List;

public interface AppointmentDetailsView extends BaseView {
    void setSuccess();

    void cancelSuccess();

    void getAppointment(Appointment appointment);

    void getCoursePlanSuccess(CoursePlan coursePlan);

    void getRecentlyClassRecordListSuccess(List<ClassRecord> list);

    void transferSuccess();

    void confirm(String msg);
}
