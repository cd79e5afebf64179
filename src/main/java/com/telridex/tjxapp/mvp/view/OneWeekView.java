/*
 * Delivers a List of AppointmentCalendar entries through getCalendarSuccess.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;

import java.util.List;

public interface OneWeekView extends BaseView {
    void getCalendarSuccess(List<AppointmentCalendar> list);
}
