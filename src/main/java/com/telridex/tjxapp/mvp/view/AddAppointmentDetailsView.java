/*
 * Callbacks for adding appointment details: an add result, recent class records, and a
 * confirmation message to show.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.ClassRecord;

import java.util.List;

public interface AddAppointmentDetailsView extends BaseView {
    void addSuccess();

    void getRecentlyClassRecordListSuccess(List<ClassRecord> list);

    void confirm(String msg);
}
