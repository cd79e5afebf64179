/*
 * Drives an appointment details screen. It loads the appointment, its course plan and the
 * student's recent class records, and it sends cancel, transfer and plan-setting requests.
 * initServices has to run first, because it fills the three service fields these methods use. Each
 * request is moved to the main thread with thread2Main, and each success goes to a single
 * AppointmentDetailsView callback, but only while viewIsNotNull() holds. The plan-setting request
 * also routes one server status code back to the view, so the user can be asked to confirm.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.AppointmentDetailsView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.network.service.CoursePlanService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentDetailsPresenter extends BasePresenter<AppointmentDetailsView> {

    private AppointmentService mAppointmentService;
    private CoursePlanService mCoursePlanService;
    private ClassService mClassService;

    public void getAppointment(String appointmentId) {
        // The two load calls pass false as the second ResponseSubscriber argument. The cancel,
        // transfer, records and plan-setting calls use the one-argument constructor instead.
        mAppointmentService.get(appointmentId).compose(RetrofitUtils.<Appointment>thread2Main())
                .subscribe(new ResponseSubscriber<Appointment>(mViewRef, false) {
                    @Override
                    public void onSuccess(Appointment appointment) {
                        if (viewIsNotNull()) {
                            AppointmentDetailsPresenter.this.mViewRef.get().getAppointment(appointment);
                        }
                    }
                });
    }

    public void getCoursePlan(String id) {
        mCoursePlanService.get(id).compose(RetrofitUtils.<CoursePlan>thread2Main()).subscribe(new ResponseSubscriber<CoursePlan>(mViewRef, false) {
            @Override
            public void onSuccess(CoursePlan coursePlan) {
                if (viewIsNotNull()) {
                    AppointmentDetailsPresenter.this.mViewRef.get().getCoursePlanSuccess(coursePlan);
                }
            }
        });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mAppointmentService = getService(AppointmentService.class);
        mCoursePlanService = getService(CoursePlanService.class);
        mClassService = getService(ClassService.class);
    }

    public void cancelAppointment(String id) {
        // cancelSuccess carries no id, so the view has to know on its own which appointment it
        // asked to cancel.
        mAppointmentService.cancel(id).compose(RetrofitUtils.<Null>thread2Main()).subscribe(new ResponseSubscriber<Null>(mViewRef) {
            @Override
            public void onSuccess(Null aNull) {
                if (viewIsNotNull()) {
                    AppointmentDetailsPresenter.this.mViewRef.get().cancelSuccess();
                }
            }
        });
    }

    /**
     * orderBeginDate is required; without it a prompt is shown and nothing is sent. orderEndDate
     * and remark are passed through unchecked.
     */
    public void transfer(String id, String orderBeginDate, String orderEndDate, String remark) {
        if (TextUtils.isEmpty(orderBeginDate)) {
            mViewRef.get().showMessage("请先选择时间");
            return;
        }

        mAppointmentService.transfer(id, orderBeginDate, orderEndDate, remark)
                .compose(RetrofitUtils.<Null>thread2Main()).subscribe(new ResponseSubscriber<Null>(mViewRef) {
            @Override
            public void onSuccess(Null aNull) {
                if (viewIsNotNull()) {
                    AppointmentDetailsPresenter.this.mViewRef.get().transferSuccess();
                }
            }
        });
    }

    public void getRecentlyClassRecords(String studentId, int pageIndex) {
        // Asks for the given page with a fixed page size of 3. Only the list is passed to the
        // view; any other data in the BaseList is not used here.
        mClassService.freshClassRecord(studentId, pageIndex, 3)
                .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<ClassRecord> baseList) {
                        if (viewIsNotNull()) {
                            AppointmentDetailsPresenter.this.mViewRef.get().getRecentlyClassRecordListSuccess(baseList.getList());
                        }
                    }
                });
    }

    /**
     * Sends a plan and its actions for an appointment. The post flag decides whether the request
     * carries a confirm marker.
     */
    public void set(String id, String planId, List<Action> actions, boolean post) {
        Map<String, Object> map = new HashMap<>();
        map.put("appointmentId", id);
        map.put("planId", planId);
        // The actions list is put into the map as an object and goes into the request body as
        // content.
        map.put("content", actions);
        // confirm is added with value 1 only when post is true. When post is false the key is left
        // out entirely, rather than set to 0.
        if (post) {
            map.put("confirm", 1);
        }
        mAppointmentService.setAppointment(map).compose(RetrofitUtils.<Null>thread2Main()).subscribe(new ResponseSubscriber<Null>(mViewRef) {
            @Override
            public void onSuccess(Null aNull) {
                if (viewIsNotNull()) {
                    AppointmentDetailsPresenter.this.mViewRef.get().setSuccess();
                }
            }

            @Override
            public void onStatusError(BaseResponse<Null> response) {
                // The base handling runs first. After that, a status code of 502 is passed to the
                // view's confirm together with the server's message. Any other status code gets
                // only the base handling.
                super.onStatusError(response);
                if (response.getCode() == 502 && viewIsNotNull()) {
                    AppointmentDetailsPresenter.this.mViewRef.get().confirm(response.getMessage());
                }
            }
        });
    }
}
