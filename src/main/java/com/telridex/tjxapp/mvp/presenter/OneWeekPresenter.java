/*
 * Fetches appointment calendar entries between a start and an end string from AppointmentService
 * and hands the list of entries to OneWeekView.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;
import com.telridex.tjxapp.mvp.view.OneWeekView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class OneWeekPresenter extends BasePresenter<OneWeekView> {
    private AppointmentService mAppointmentService;

    public void getCalendar(String start, String end) {
        // start and end go to the service as given, with no parsing or order check here. Only the
        // list inside the BaseList reaches the view, and only while viewIsNotNull holds.
        mAppointmentService.getCalendar(start, end)
                .compose(RetrofitUtils.<BaseList<AppointmentCalendar>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<AppointmentCalendar>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<AppointmentCalendar> calendarBaseList) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getCalendarSuccess(calendarBaseList.getList());
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        // Must run before getCalendar, which dereferences this field.
        mAppointmentService = getService(AppointmentService.class);
    }
}
