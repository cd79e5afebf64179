/*
 * Delivers an ArrayList of appointments, or a tips string when the list fails.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Appointment;

import java.util.ArrayList;

public interface CourseEndDetailsView extends BaseView {
    void getListSuccess(ArrayList<Appointment> list);

    void getListFail(String tips);
}
