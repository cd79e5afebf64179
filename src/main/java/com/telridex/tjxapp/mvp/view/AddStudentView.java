/*
 * Receives the resulting Student on success and an ArrayList of City entries, on top of BaseView.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.Student;

import java.util.ArrayList;

public interface AddStudentView extends BaseView {
    void success(Student student);

    void getCities(ArrayList<City> list);
}
