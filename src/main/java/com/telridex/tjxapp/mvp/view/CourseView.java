package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Count;
import com.telridex.tjxapp.mvp.model.Venue;

import java.util.List;

/**
 * Course screen callbacks. Each failure path takes a tips string. getClassSuccess carries batchId,
 * className and an int minutes together.
 */
public interface CourseView extends BaseView {
    void messageRed(boolean hasNew);

    void getVenueSuccess(Venue venue);

    void getClassSuccess(String batchId, String className, int minutes);

    void toClass(List<ClassRecord> list);

    void toHeartFastTest(ClassRecord classRecord);

    void inClass();

    void showCountSuccess(Count data);

    void showCountFaild(String tips);

    void showAppointmentSuccess();

    void showAppointmentFailed(String tips);

    void getCalendarFailed(String tips);
}
