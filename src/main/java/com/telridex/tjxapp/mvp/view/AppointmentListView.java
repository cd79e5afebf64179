/*
 * Appointment list view plus a cancelSuccess callback carrying an id string.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Appointment;

public interface AppointmentListView extends BaseListView<Appointment> {
    void cancelSuccess(String id);
}
