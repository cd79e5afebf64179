/*
 * Loads pages of appointments for a status and a time range, and cancels single appointments,
 * reporting each outcome to AppointmentListView. Page 1 is treated as a refresh and any later page
 * as load-more, both for results and for failures, so the view can either replace or extend its
 * list. initServices has to run before getList or cancelAppointment.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.AppointmentListView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

/**
 * Presenter for the paged appointment list, filtered by status and a start/end time range.
 */
public class AppointmentListPresenter extends BasePresenter<AppointmentListView> {

    private AppointmentService mAppointmentService;

    public void getList(int status, final int pageIndex, final int pageSize, String startTime, String endTime) {
        // A pageIndex of 0 or below is sent as page 1. The callbacks below still branch on the
        // caller's own pageIndex, not on this adjusted value.
        int requestIndex = pageIndex;
        if (requestIndex <= 1) {
            requestIndex = 1;
        }
        mAppointmentService.getList(status, requestIndex, pageSize, startTime, endTime)
                .compose(RetrofitUtils.<BaseList<Appointment>>thread2Main()).subscribe(new ResponseSubscriber<BaseList<Appointment>>(mViewRef, false) {
            @Override
            public void onSuccess(BaseList<Appointment> baseList) {
                if (viewIsNotNull()) {
                    if (pageIndex == 1) {
                        AppointmentListPresenter.this.mViewRef.get().refreshSuccess(baseList.getList());
                    } else {
                        AppointmentListPresenter.this.mViewRef.get().loadMoreListSuccess(baseList.getList());
                    }
                    // A short page marks the end of the data. For example, with pageSize 20, a
                    // page of 7 items turns the no-more-data state on. A full page leaves that
                    // state as it was, since nothing here turns it off.
                    if (baseList.getList().size() < pageSize) {
                        AppointmentListPresenter.this.mViewRef.get().setShowNoMoreData(true);
                    }
                }
            }

            @Override
            public void onRequestError(String msg) {
                // After the base handling, the message is shown and the failure is routed by page,
                // the same way the success path routes results.
                super.onRequestError(msg);
                if (viewIsNotNull()) {
                    AppointmentListPresenter.this.mViewRef.get().showMessage(msg);
                    if (pageIndex == 1) {
                        AppointmentListPresenter.this.mViewRef.get().refreshListFail(msg);
                    } else {
                        AppointmentListPresenter.this.mViewRef.get().loadMoreListFail(msg);
                    }
                }
            }
        });
    }

    @Override
    protected void initServices() {
        super.initServices();
        // Takes the service straight from the RetrofitUtils singleton, not through getService as
        // the other presenters do.
        mAppointmentService = RetrofitUtils.getInstance().getService(AppointmentService.class);
    }

    public void cancelAppointment(final String id) {
        mAppointmentService.cancel(id).compose(RetrofitUtils.<Null>thread2Main()).subscribe(new ResponseSubscriber<Null>(mViewRef) {
            @Override
            public void onSuccess(Null aNull) {
                if (viewIsNotNull()) {
                    // The id captured from the argument is passed back, so the view knows which
                    // appointment was cancelled.
                    AppointmentListPresenter.this.mViewRef.get().cancelSuccess(id);
                }
            }
        });
    }
}
