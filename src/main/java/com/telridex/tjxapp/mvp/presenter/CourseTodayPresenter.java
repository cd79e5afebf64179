/*
 * Loads the courses between two order dates from the appointment service and reports either the
 * inner course list or the error message to CourseTodayView; initServices sets the service field.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.CourseToday;
import com.telridex.tjxapp.mvp.view.CourseTodayView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class CourseTodayPresenter extends BasePresenter<CourseTodayView> {

    private AppointmentService mAppointmentService;

    @Override
    protected void initServices() {
        super.initServices();

        mAppointmentService = getService(AppointmentService.class);
    }

    /**
     * Loads courses from orderBeginDate to orderEndDate and passes only the inner list to the view.
     */
    public void courseList(String orderBeginDate, String orderEndDate) {
        mAppointmentService.courseList(orderBeginDate, orderEndDate)
                .compose(RetrofitUtils.<BaseList<CourseToday>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<CourseToday>>(mViewRef, false) {
                    @Override
                    public void onSuccess(BaseList<CourseToday> courseTodayBaseList) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getCourseListSuccess(courseTodayBaseList.getList());
                        }
                    }

                    // The view's failure callback runs before the base onError and is skipped if
                    // the view reference is empty. The message is whatever the throwable carries,
                    // which can be null.
                    @Override
                    public void onError(Throwable e) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getCourseListFail(e.getMessage());
                        }

                        super.onError(e);
                    }
                });
    }
}
