/*
 * Drives a student details view with two requests: studentCount loads a Count for a student and
 * passes it to getStudentCount, and fastStart starts a test for the student. Both use a
 * ResponseSubscriber on the thread from RetrofitUtils.thread2Main and check viewIsNotNull before
 * touching the view. initServices assigns the two service fields these methods use.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Count;
import com.telridex.tjxapp.mvp.view.StudentDetailsView;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.network.service.CountService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class StudentDetailsPresenter extends BasePresenter<StudentDetailsView> {
    private CountService mCountService;
    private ClassService mClassService;

    public StudentDetailsPresenter() {
    }

    public void studentCount(String studentId) {
        mCountService.getStudentCount(studentId)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Count>(mViewRef, false) {
                    @Override
                    public void onSuccess(Count data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getStudentCount(data);
                        }
                    }
                });

    }

    /**
     * 开始测试
     *
     * @param studentId 学生ID
     */
    public void fastStart(String position, String studentId, String serialNumber) {
        // venueId is read from Constants at call time rather than passed in by the caller.
        mClassService.fastStart(position, studentId, serialNumber, Constants.venueId)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<ClassRecord>(mViewRef) {
                    @Override
                    public void onSuccess(ClassRecord data) {
                        if (viewIsNotNull()) {
                            // The caller's serial number is written onto the returned record
                            // before the view gets it, so toHeartFastTest sees it alongside the
                            // server fields.
                            data.setSerialNumber(serialNumber);
                            mViewRef.get().toHeartFastTest(data);
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<ClassRecord> response) {
                        // The base handling runs for every status error; code 501 additionally
                        // routes the view to inClass, and other codes get only the base handling.
                        super.onStatusError(response);
                        if (response.getCode() == 501) {
                            if (viewIsNotNull()) {
                                mViewRef.get().inClass();
                            }
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mCountService = getService(CountService.class);
        mClassService = getService(ClassService.class);
    }
}
