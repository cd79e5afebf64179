/*
 * Appointment list view plus callbacks for a cancel by position, a confirmation message, a class
 * batch id and toClass.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Appointment;

public interface CourseDetailsView extends BaseListView<Appointment> {
    void cancelSuccess(int position);

    void confirm(String message);

    void classSuccess(String batchId);

    void toClass();
}
