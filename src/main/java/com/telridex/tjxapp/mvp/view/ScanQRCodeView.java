/*
 * Scan callbacks: a body-test data id or a Student on success, or a message string on failure.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseView;
import com.telridex.tjxapp.mvp.model.Student;

public interface ScanQRCodeView extends BaseView {

    void scanBodyTestSuccess(String dataId);

    void scanFailed(String message);

    void scanStudentSuccess(Student student);

}
