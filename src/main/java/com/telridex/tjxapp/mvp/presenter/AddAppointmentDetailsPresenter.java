/*
 * Submits a new appointment and loads a student's recent class records, passing results to the
 * AddAppointmentDetailsView held in mViewRef. Both requests use services set in initServices, so
 * neither can run before it. Each request is switched to the main thread with thread2Main before
 * its callbacks touch the view. Every callback checks viewIsNotNull before using the view.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.AddAppointmentDetailsView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAppointmentDetailsPresenter extends BasePresenter<AddAppointmentDetailsView> {

    private AppointmentService mAppointmentService;
    private ClassService mClassService;

    /**
     * Checks planId and then orderBeginDate, and shows a message and stops on the first one that
     * is empty. All other fields, including orderEndDate, are sent as given.
     */
    public void appointment(String studentId, String planId, String orderBeginDate, String orderEndDate, String remark, List<Action> contents, boolean isConfirm) {
        if (TextUtils.isEmpty(planId)) {
            mViewRef.get().showMessage("请先选择课程");
            return;
        }
        if (TextUtils.isEmpty(orderBeginDate)) {
            mViewRef.get().showMessage("请选择预约开始时间");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("studentId", studentId);
        params.put("planId", planId);
        params.put("orderBeginDate", orderBeginDate);
        params.put("orderEndDate", orderEndDate);
        params.put("remark", remark);
        params.put("content", contents);
        // The confirm key is present only when isConfirm is true and is left out otherwise.
        if (isConfirm) {
            params.put("confirm", 1);
        }

        mAppointmentService.appointment(params)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aVoid) {
                        if (viewIsNotNull()) {
                            mViewRef.get().addSuccess();
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<Null> response) {
                        // The base error handling runs first. A 502 code then also asks the view
                        // to confirm, passing along the server's message.
                        super.onStatusError(response);
                        if (response.getCode() == 502 && viewIsNotNull()) {
                            mViewRef.get().confirm(response.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mAppointmentService = getService(AppointmentService.class);
        mClassService = getService(ClassService.class);
    }

    public void getRecentlyClassRecords(String studentId, int pageNo) {
        mClassService.freshClassRecord(studentId, pageNo, 3)
                .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<ClassRecord> list) {
                        if (viewIsNotNull()) {
                            // Only the list contents of the page reach the view.
                            mViewRef.get().getRecentlyClassRecordListSuccess(list.getList());
                        }
                    }
                });
    }
}
