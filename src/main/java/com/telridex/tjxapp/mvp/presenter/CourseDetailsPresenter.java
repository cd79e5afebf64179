/*
 * Backs a course screen that lists appointments in a date range, starts or restarts a class for
 * selected appointments, and cancels an appointment. startClass sends the device position with the
 * appointments and the venue id. A 502 status makes the view ask the user to confirm, and passing
 * confirm true adds a confirm flag to the request. restartClass shares state with the
 * ClassRecordUtil singleton: when that singleton already holds class records, the batch's records
 * are fetched after the restart, and the new ones are appended to the shared list before the view
 * moves on with toClass.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.CourseDetailsView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.network.service.HubService;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class CourseDetailsPresenter extends BasePresenter<CourseDetailsView> {
    private AppointmentService mAppointmentService;
    private ClassService mClassService;
    private HubService mHubService;

    @Override
    protected void initServices() {
        super.initServices();
        mAppointmentService = getService(AppointmentService.class);
        mClassService = getService(ClassService.class);
        mHubService = getService(HubService.class);
    }

    /**
     * Every page goes to refreshSuccess, whatever its index; pageIndex and pageSize only shape the
     * request.
     */
    public void getCourseList(String orderBeginDate, String orderEndDate, final int pageIndex, final int pageSize) {
        mAppointmentService.course(orderBeginDate, orderEndDate, pageIndex, pageSize)
                .compose(RetrofitUtils.<BaseList<Appointment>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Appointment>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<Appointment> data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().refreshSuccess(data.getList());
                        }
                    }
                });
    }

    public void startClass(String position, List<Map<String, Object>> appointments) {
        startClass(position, appointments, false);
    }

    public void startClass(String position, List<Map<String, Object>> appointments, boolean confirm) {
        // An empty or null position stops here with a message, before any request is sent.
        if (TextUtils.isEmpty(position)) {
            mViewRef.get().showMessage("请等待您的定位完成");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("position", position);
        params.put("appointment", appointments);
        // With confirm false the key is left out of the map entirely rather than sent as 0.
        if (confirm) params.put("confirm", 1);
        params.put("venusId", Constants.venueId);

        mClassService.start(params)
                .compose(RetrofitUtils.<Map<String, String>>thread2Main())
                .subscribe(new ResponseSubscriber<Map<String, String>>(mViewRef) {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        if (viewIsNotNull()) {
                            // A success reply may carry no data; in that case the view gets a
                            // message instead of a batch id.
                            if (data != null) {
                                mViewRef.get().classSuccess(data.get("batchId"));
                            } else {
                                mViewRef.get().showMessage("没有数据");
                            }
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<Map<String, String>> response) {
                        super.onStatusError(response);
                        // 502: the server asks the user to confirm before starting
                        if (response.getCode() == 502 && viewIsNotNull()) {
                            mViewRef.get().confirm(response.getMessage());
                        }
                    }
                });
    }

    /**
     * With no class records held locally, only the restart is sent. Otherwise an accepted
     * restart is followed by fetching the batch's records and merging them in.
     */
    public void restartClass(final String batchId, List<Map<String, Object>> appointments) {
        Map<String, Object> params = new HashMap<>();
        params.put("batchId", batchId);
        params.put("appointment", appointments);
        // The choice is made from the shared list as it stands at call time. An empty list means
        // there is nothing to merge, so only the restart is sent.
        if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
            mClassService.restart(params)
                    .compose(RetrofitUtils.<Null>thread2Main())
                    .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                        @Override
                        public void onSuccess(Null data) {
                            if (viewIsNotNull()) {
                                mViewRef.get().toClass();
                            }
                        }
                    });
        } else {
            // after restarting, fetch the batch's records and merge them into the local ones
            mClassService.restart(params)
                    .flatMap(new Func1<BaseResponse<Null>, Observable<BaseResponse<BaseList<ClassRecord>>>>() {
                        // call turns the restart reply into the next request. Its cast to the
                        // record-list response type is unchecked and compiles only through the raw
                        // BaseResponse, since the two types differ only in their type argument.
                        @Override
                        public Observable<BaseResponse<BaseList<ClassRecord>>> call(BaseResponse<Null> response) {
                            // A refused restart goes on to the subscriber as it is, and no records are fetched.
                            if (!response.isSuccess()) return Observable.just((BaseResponse<BaseList<ClassRecord>>) (BaseResponse) response);
                            // Asks for page 1 with a page size of 10000, so up to 10000 records
                            // arrive in one reply and no further pages are requested.
                            return mClassService.getClassRecordList(batchId, 1, 10000);
                        }
                    })
                    .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                    .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                        @Override
                        public void onSuccess(BaseList<ClassRecord> data) {
                            // Drops fetched records that equal (via equals) one already held, then
                            // appends the rest, i.e. the newly added ones.
                            data.getList().removeAll(ClassRecordUtil.getInstance().getClassRecords());
                            // If the shared list holds records A and B and the fetch returns A, B
                            // and C, only C is left here. C gets a start time taken from getTime()
                            // of its parsed start date, and is then appended.
                            for (ClassRecord record : data.getList()) {
                                record.setStartTime(DateUtils.strToDate(record.getStartDate()).getTime());
                            }
                            // The shared list is changed in place, and this runs even when the
                            // view is gone; only toClass waits on viewIsNotNull().
                            ClassRecordUtil.getInstance().getClassRecords().addAll(data.getList());

                            if (viewIsNotNull()) {
                                mViewRef.get().toClass();
                            }
                        }
                    });
        }
    }

    /**
     * pos is never sent to the server; it is handed back unchanged so the view knows which entry
     * was cancelled.
     */
    public void cancelAppointment(String id, final int pos) {
        mAppointmentService.cancel(id)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().cancelSuccess(pos);
                        }
                    }
                });
    }
}
