/*
 * Reports an added person's ClassRecord, the class's students as an ArrayList of ClassRecord, and
 * a stop.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.ClassRecord;

import java.util.ArrayList;

public interface GroupDataView extends BaseView {
    void onAddPersonSuccess(ClassRecord classRecord);

    void getClassStudentsSuccess(ArrayList<ClassRecord> list);

    void stopSuccess();
}
