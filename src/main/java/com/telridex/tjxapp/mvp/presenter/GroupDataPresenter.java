/*
 * Drives the group class screen: it loads the class record list, ends a class, adds a student and
 * swaps devices. ClassService supplies the class data and HubService the monitor that devices are
 * attached to. The services are fetched in initServices and must exist before any request. Results
 * go back to GroupDataView through ResponseSubscriber callbacks guarded by viewIsNotNull(). Hub
 * requests use the shared BluetoothService.moniterId, and each student is pushed to the hub as a
 * devices list of maps holding deviceId and userInfo.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.activity.GroupDataActivity;
import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.GroupDataView;
import com.telridex.tjxapp.network.service.ClassService;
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

public class GroupDataPresenter extends BasePresenter<GroupDataView> {

    private ClassService mClassService;
    private DataService mDataService;
    private HubService mHubService;

    @Override
    protected void initServices() {
        super.initServices();
        mClassService = getService(ClassService.class);
        mDataService = getService(DataService.class);
        mHubService = getService(HubService.class);
    }

    /**
     * With an empty or null batchId, the current class is fetched first and its batchId is used;
     * otherwise the given id and paging go straight to getClassRecordList. Both paths pass only
     * the list part of BaseList to getClassStudentsSuccess.
     */
    public void getClassRecordList(final String batchId, final int pageIndex, final int pageSize) {
        if (TextUtils.isEmpty(batchId)) {
            mClassService.getNowClass()
                    .flatMap(new Func1<BaseResponse<Map<String, String>>, Observable<BaseResponse<BaseList<ClassRecord>>>>() {
                        @Override
                        public Observable<BaseResponse<BaseList<ClassRecord>>> call(BaseResponse<Map<String, String>> baseResponse) {
                            // The chained list request starts only after getNowClass emits, so the
                            // batch id it uses is the one just returned.
                            String newBatchId = baseResponse.getContent().get("batchId");
                            // The fetched id is written onto the view, cast to GroupDataActivity,
                            // so the activity's mBatchId holds the current batch.
                            GroupDataActivity activity = (GroupDataActivity) mViewRef.get();
                            activity.mBatchId = newBatchId;
                            // This path ignores pageIndex and pageSize and asks for page 1 with a
                            // page size of 10000 in a single request.
                            return mClassService.getClassRecordList(newBatchId, 1, 10000);
                        }
                    })
                    .compose(RetrofitUtils.thread2Main())
                    .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                        @Override
                        public void onSuccess(BaseList<ClassRecord> o) {
                            if (viewIsNotNull()) {
                                mViewRef.get().getClassStudentsSuccess(o.getList());
                            }
                        }
                    });
        } else {
            mClassService.getClassRecordList(batchId, pageIndex, pageSize)
                    .compose(RetrofitUtils.thread2Main())
                    .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                        @Override
                        public void onSuccess(BaseList<ClassRecord> o) {
                            if (viewIsNotNull()) {
                                mViewRef.get().getClassStudentsSuccess(o.getList());
                            }
                        }
                    });
        }
    }

    /**
     * recordIds is passed as one string, and stopSuccess is called once the server confirms.
     */
    public void endClass(String recordIds) {
        mClassService.endClass(recordIds)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null o) {
                        if (viewIsNotNull()) {
                            mViewRef.get().stopSuccess();
                        }
                    }
                });
    }

    /**
     * The server adds the student and returns the new ClassRecord; what follows depends on
     * Constants.currentMode.
     */
    public void addStudent(String batchId, String studentId, String serialNumber) {
        mClassService.addStudent(batchId, studentId, serialNumber)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<ClassRecord>(mViewRef) {
                    @Override
                    public void onSuccess(final ClassRecord o) {
                        if (viewIsNotNull()) {
                            // In mode 2 the record's serial number and student are registered on
                            // the hub monitor first, and onAddPersonSuccess fires only after that
                            // call succeeds. In any other mode the view is told at once.
                            if (Constants.currentMode == 2) {
                                List<Map<String, Object>> dataList = new ArrayList<>();
                                Map<String, Object> deviceMap = new HashMap<>();
                                deviceMap.put("deviceId", o.getSerialNumber());
                                deviceMap.put("userInfo", o.getStudent());
                                dataList.add(deviceMap);
                                Map<String, Object> param = new HashMap<>();
                                param.put("devices", dataList);
                                param.put("moniterId", BluetoothService.moniterId);
                                HubService service = getService(HubService.class);
                                service.addMoniter(param)
                                        .compose(RetrofitUtils.<Null>thread2Main())
                                        .subscribe(new ResponseSubscriber<Null>(null, false, false) {
                                            @Override
                                            public void onSuccess(Null aNull) {
                                                if (GroupDataPresenter.this.viewIsNotNull()) {
                                                    mViewRef.get().onAddPersonSuccess(o);
                                                }
                                            }
                                        });

                            } else {
                                mViewRef.get().onAddPersonSuccess(o);
                            }
                        }
                    }
                });
    }

    /**
     * Moves a student's monitor entry from the old device to the new one. The old device is
     * removed from BluetoothService.moniterId, and only after that emits are the new record's
     * serial number and student added. onSuccess does nothing, so no view method is called.
     */
    public void changeDevice(final ClassRecord newRecord, final String oldDeviceId) {
        mHubService.removeMoniter(BluetoothService.moniterId, oldDeviceId)
                .flatMap(new Func1<BaseResponse<Null>, Observable<BaseResponse<Null>>>() {
                    @Override
                    public Observable<BaseResponse<Null>> call(BaseResponse<Null> nullBaseResponse) {
                        List<Map<String, Object>> dataList = new ArrayList<>();
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("deviceId", newRecord.getSerialNumber());
                        dataMap.put("userInfo", newRecord.getStudent());
                        dataList.add(dataMap);
                        Map<String, Object> param = new HashMap<>();
                        param.put("devices", dataList);
                        param.put("moniterId", BluetoothService.moniterId);
                        return mHubService.addMoniter(param);
                    }
                })
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(null, false, null, false) {
                    @Override
                    public void onSuccess(Null o) {
                    }
                });
    }

    /**
     * Records the device swap on the class service by record id and serial number, apart from the
     * hub update in the other overload; onSuccess does nothing.
     */
    public void changeDevice(String id, String serialNumber) {
        mClassService.changeDevice(id, serialNumber)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef, true) {
                    @Override
                    public void onSuccess(Null o) {
                    }
                });
    }
}
