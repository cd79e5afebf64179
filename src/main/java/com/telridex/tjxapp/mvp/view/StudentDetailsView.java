/*
 * Callbacks that deliver a student's Count, pass a ClassRecord for the next test step, or signal
 * in-class with no payload.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Count;

public interface StudentDetailsView extends BaseView {

    void getStudentCount(Count count);

    void toHeartFastTest(ClassRecord classRecord);

    void inClass();

}
