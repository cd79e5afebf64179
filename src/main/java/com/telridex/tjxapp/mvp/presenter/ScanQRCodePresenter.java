/*
 * Turns scanned QR codes into server actions: adding a student, or attaching a body test to a
 * given student. On success ScanQRCodeView receives the student, or the new data id as a string.
 * On a status error, ResponseSubscriber's own handling runs first, and then the server's message
 * is reported through scanFailed.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.view.ScanQRCodeView;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.network.service.StudentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;

public class ScanQRCodePresenter extends BasePresenter<ScanQRCodeView> {
    private StudentService mStudentService;
    private DataService mDataService;

    public void addStudent(String qrCode) {
        // qrCode is passed unchanged; no parsing happens here.
        mStudentService.addStudent(qrCode)
                .compose(RetrofitUtils.<Student>thread2Main())
                .subscribe(new ResponseSubscriber<Student>(mViewRef, false) {
                    @Override
                    public void onSuccess(Student student) {
                        if (viewIsNotNull()) {
                            mViewRef.get().scanStudentSuccess(student);
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<Student> response) {
                        // Calling super first keeps the base class's status-error handling. After
                        // that, scanFailed receives the response message.
                        super.onStatusError(response);
                        if (viewIsNotNull()) {
                            mViewRef.get().scanFailed(response.getMessage());
                        }
                    }
                });
    }

    public void addBodyTest(String studentId, String qrCode) {
        mDataService.scanBodyTest(studentId, qrCode)
                .compose(RetrofitUtils.<HashMap<String, Object>>thread2Main())
                .subscribe(new ResponseSubscriber<HashMap<String, Object>>(mViewRef, false) {
                    @Override
                    public void onSuccess(HashMap<String, Object> result) {
                        if (viewIsNotNull()) {
                            // The reply is a loose map, and only its "dataId" entry is used,
                            // converted with toString. If that entry is absent or null, this path
                            // gives the view neither success nor failure.
                            Object id = result.get("dataId");
                            if (id != null) {
                                mViewRef.get().scanBodyTestSuccess(id.toString());
                            }
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<HashMap<String, Object>> response) {
                        super.onStatusError(response);
                        if (viewIsNotNull()) {
                            mViewRef.get().scanFailed(response.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mStudentService = getService(StudentService.class);
        mDataService = getService(DataService.class);
    }
}
