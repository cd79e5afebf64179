/*
 * Callbacks that deliver a list of class records, report a failure with no detail, or pass a
 * boolean mode flag.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.ClassRecord;

import java.util.ArrayList;

public interface SelectedModeView extends BaseView {

    void onSuccess(ArrayList<ClassRecord> classRecords);

    void onFailed();

    void getMode(boolean isKill);

}
