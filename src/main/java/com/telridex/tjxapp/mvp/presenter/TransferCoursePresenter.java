/*
 * Submits a course transfer for a TransferCourseView. transfer checks that a begin date is given,
 * then sends the id, both dates and the remark through AppointmentService, and calls
 * transferSuccess on success. The result arrives on the thread from RetrofitUtils.thread2Main, and
 * the view is checked with viewIsNotNull before the callback.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.TransferCourseView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class TransferCoursePresenter extends BasePresenter<TransferCourseView> {
    private AppointmentService mAppointmentService;

    public TransferCoursePresenter() {
    }

    public void transfer(String id, String orderBeginDate, String orderEndDate, String remark) {
        // A null or empty orderBeginDate stops the call before any request. orderEndDate and remark
        // are not checked.
        if (TextUtils.isEmpty(orderBeginDate)) {
            mViewRef.get().showMessage("请先选择时间");
            return;
        }
        mAppointmentService.transfer(id, orderBeginDate, orderEndDate, remark)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aNull) {
                        if (viewIsNotNull()) {
                            mViewRef.get().transferSuccess();
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        // transfer dereferences this field, so initServices must run before it.
        mAppointmentService = getService(AppointmentService.class);
    }
}
