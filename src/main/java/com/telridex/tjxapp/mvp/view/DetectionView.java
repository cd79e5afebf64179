/*
 * Feeds the view an added person's ClassRecord, an ArrayList of class records, a CoursePlan, a
 * BodyTestContrast, a List of actions and a stop notice.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.mvp.model.BodyTestContrast;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;

import java.util.ArrayList;
import java.util.List;

public interface DetectionView extends BaseView {
    /**
     * onAddPersonSuccess and stopSuccess also appear in GroupDataView with the same signatures.
     */
    void onAddPersonSuccess(ClassRecord classRecord);

    void getClassRecordListSuccess(ArrayList<ClassRecord> list);

    void getPlanInfoSuccess(CoursePlan coursePlan);

    void getBodyTestContrastSuccess(BodyTestContrast bodyTestContrast);

    void getActionSuccess(List<Action> list);

    void stopSuccess();
}
