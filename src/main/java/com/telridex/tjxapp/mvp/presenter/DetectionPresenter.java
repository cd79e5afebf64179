/*
 * Presenter for the class detection screen: it loads an appointment, a course plan and a body-test
 * comparison, lists a batch's class records, ends a class, adds students and swaps devices. Some
 * steps also register a device-and-student pair with the hub monitor named by
 * BluetoothService.moniterId. addStudent does this only when Constants.currentMode is 2, and
 * changeDevice(ClassRecord, String) removes a serial from the monitor and then adds the record's
 * own serial. initServices sets all five service fields. When getClassRecordList has no batch id,
 * it writes the id it looks up onto the view's mBatchId field.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.activity.DetectionActivity;
import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.BodyTestContrast;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.DetectionView;
import com.telridex.tjxapp.network.service.AppointmentService;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.network.service.CoursePlanService;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.network.service.HubService;
import com.telridex.tjxapp.service.BluetoothService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class DetectionPresenter extends BasePresenter<DetectionView> {

    private AppointmentService mAppointmentService;
    private ClassService mClassService;
    private HubService mHubService;
    private CoursePlanService mCoursePlanService;
    private DataService mDataService;

    /**
     * Fetches the appointment by id and passes its content to getActionSuccess; a null appointment
     * is ignored.
     */
    public void getClassRecord(String appointmentId) {
        mAppointmentService.get(appointmentId)
                .compose(RetrofitUtils.<Appointment>thread2Main())
                .subscribe(new ResponseSubscriber<Appointment>(mViewRef, false) {
                    @Override
                    public void onSuccess(Appointment appointment) {
                        if (viewIsNotNull() && appointment != null) {
                            mViewRef.get().getActionSuccess(appointment.getContent());
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mAppointmentService = getService(AppointmentService.class);
        mClassService = getService(ClassService.class);
        mHubService = getService(HubService.class);
        mCoursePlanService = getService(CoursePlanService.class);
        mDataService = getService(DataService.class);
    }

    /**
     * 更换设备
     *
     * @param classRecordId
     * @param serialNumber
     */
    public void changeDevice(String classRecordId, String serialNumber) {
        // Sends the class record id and new device serial to the class service; the view is not
        // called back.
        mClassService.changeDevice(classRecordId, serialNumber)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef, true) {
                    @Override
                    public void onSuccess(Null aNull) {

                    }
                });
    }

    /**
     * 更换设备
     *
     * @param classRecord
     * @param serialNo
     */
    public void changeDevice(final ClassRecord classRecord, String serialNo) {
        // Removes serialNo from the hub monitor. Once that response arrives, without checking its
        // status, it adds one device entry built from the record's serial number and student.
        mHubService.removeMoniter(BluetoothService.moniterId, serialNo)
                .flatMap(new Func1<BaseResponse<Null>, Observable<BaseResponse<Null>>>() {
                    @Override
                    public Observable<BaseResponse<Null>> call(BaseResponse<Null> nullBaseResponse) {
                        // The add request body is a map holding a devices list, whose entries
                        // carry deviceId and userInfo, plus the moniterId; here the list holds
                        // just this one record.
                        List<Map<String, Object>> devices = new ArrayList<>();
                        Map<String, Object> map = new HashMap<>();
                        map.put("deviceId", classRecord.getSerialNumber());
                        map.put("userInfo", classRecord.getStudent());
                        devices.add(map);

                        Map<String, Object> params = new HashMap<>();
                        params.put("devices", devices);
                        params.put("moniterId", BluetoothService.moniterId);
                        return mHubService.addMoniter(params);
                    }
                })
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(null, false, null, false) {
                    @Override
                    public void onSuccess(Null aNull) {

                    }
                });
    }

    /**
     * With a null or empty batch id, the current batch is looked up first and its id stored on the
     * view; otherwise the given batch is loaded directly. Both paths request page 1 with up to
     * 10000 records and pass the inner list to getClassRecordListSuccess.
     */
    public void getClassRecordList(String batchId) {
        if (TextUtils.isEmpty(batchId)) {
            mClassService.getNowClass()
                    .flatMap(new Func1<BaseResponse<Map<String, String>>, Observable<BaseResponse<BaseList<ClassRecord>>>>() {
                        @Override
                        public Observable<BaseResponse<BaseList<ClassRecord>>> call(BaseResponse<Map<String, String>> mapBaseResponse) {
                            // The view must be a DetectionActivity at this point, since the cast
                            // below would throw otherwise.
                            String bId = mapBaseResponse.getContent().get("batchId");
                            ((DetectionActivity) mViewRef.get()).mBatchId = bId;
                            return mClassService.getClassRecordList(bId, 1, 10000);
                        }
                    })
                    .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                    .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                        @Override
                        public void onSuccess(BaseList<ClassRecord> classRecordBaseList) {
                            if (viewIsNotNull()) {
                                mViewRef.get().getClassRecordListSuccess(classRecordBaseList
                                        .getList());
                            }
                        }
                    });
        } else {
            mClassService.getClassRecordList(batchId, 1, 10000)
                    .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                    .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                        @Override
                        public void onSuccess(BaseList<ClassRecord> classRecordBaseList) {
                            if (viewIsNotNull()) {
                                mViewRef.get().getClassRecordListSuccess(classRecordBaseList
                                        .getList());
                            }
                        }
                    });
        }
    }

    public void endClass(String recordIds) {
        // recordIds is passed through as one string, and the view hears stopSuccess once the class
        // service succeeds.
        mClassService.endClass(recordIds)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aNull) {
                        if (viewIsNotNull()) {
                            mViewRef.get().stopSuccess();
                        }
                    }
                });
    }

    public void addStudent(String batchId, String studentId, final String serialNumber) {
        // Adds a student with a device serial to the batch. In mode 2 the new record is also
        // registered on the hub monitor, and the view is told only after that succeeds; in any
        // other mode the view is told at once.
        mClassService.addStudent(batchId, studentId, serialNumber)
                .compose(RetrofitUtils.<ClassRecord>thread2Main())
                .subscribe(new ResponseSubscriber<ClassRecord>(mViewRef) {
                    @Override
                    public void onSuccess(final ClassRecord classRecord) {
                        if (viewIsNotNull()) {
                            if (Constants.currentMode == 2) {
                                List<Map<String, Object>> devices = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("deviceId", classRecord.getSerialNumber());
                                map.put("userInfo", classRecord.getStudent());
                                devices.add(map);

                                Map<String, Object> params = new HashMap<>();
                                params.put("devices", devices);
                                params.put("moniterId", BluetoothService.moniterId);
                                // A HubService is fetched here through getService rather than read
                                // from the mHubService field.
                                HubService hubService = getService(HubService.class);
                                hubService.addMoniter(params)
                                        .compose(RetrofitUtils.<Null>thread2Main())
                                        .subscribe(new ResponseSubscriber<Null>(null, false, false) {
                                            @Override
                                            public void onSuccess(Null aNull) {
                                                // The check is made on the presenter, whose view
                                                // reference is the one used next; the inner
                                                // subscriber was built with a null reference.
                                                if (DetectionPresenter.this.viewIsNotNull()) {
                                                    mViewRef.get().onAddPersonSuccess(classRecord);
                                                }
                                            }
                                        });
                            } else {
                                mViewRef.get().onAddPersonSuccess(classRecord);
                            }
                        }
                    }
                });
    }

    public void getPlanInfo(String planId) {
        // Loads a course plan by id and passes it to getPlanInfoSuccess.
        mCoursePlanService.get(planId)
                .compose(RetrofitUtils.<CoursePlan>thread2Main())
                .subscribe(new ResponseSubscriber<CoursePlan>(mViewRef, false) {
                    @Override
                    public void onSuccess(CoursePlan coursePlan) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getPlanInfoSuccess(coursePlan);
                        }
                    }
                });
    }

    /**
     * 获取某个学生某次课程的体测报告与上次的对比
     *
     * @param classRecordId
     */
    public void getBodyTestContrast(String classRecordId) {
        mDataService.getBodyTestContrast(classRecordId)
                .compose(RetrofitUtils.<BodyTestContrast>thread2Main())
                .subscribe(new ResponseSubscriber<BodyTestContrast>(mViewRef, false) {
                    @Override
                    public void onSuccess(BodyTestContrast bodyTestContrast) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getBodyTestContrastSuccess(bodyTestContrast);
                        }
                    }
                });
    }
}
