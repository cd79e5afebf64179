/*
 * Loads one page of appointments in a date range and hands the view either the list or a failure
 * text.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.view.CourseEndDetailsView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class CourseEndDetailsPresenter extends BasePresenter<CourseEndDetailsView> {
    private AppointmentService mAppointmentService;

    @Override
    protected void initServices() {
        super.initServices();
        mAppointmentService = getService(AppointmentService.class);
    }

    /**
     * pageIndex and pageSize only go into the request; whatever page comes back goes to
     * getListSuccess.
     */
    public void getCourseList(String orderBeginDate, String orderEndDate, final int pageIndex, final int pageSize) {
        mAppointmentService.course(orderBeginDate, orderEndDate, pageIndex, pageSize)
                .compose(RetrofitUtils.<BaseList<Appointment>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Appointment>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<Appointment> data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getListSuccess(data.getList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first. The view then gets the throwable's
                        // toString(), which holds its class name and message rather than a status
                        // from the server.
                        super.onError(e);
                        if (viewIsNotNull()) {
                            mViewRef.get().getListFail(e.toString());
                        }
                    }
                });
    }
}
