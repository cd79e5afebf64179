/*
 * Loads the data for a share screen by merging four responses into one map for a ShareView.
 * getShareData shows a progress dialog, zips a heart-rate dump, the class record, nearby body-test
 * data and the label list, and builds the map in the combiner. The map is delivered on the thread
 * chosen by RetrofitUtils.thread2Main, and the view calls there are guarded by viewIsNotNull.
 * initServices must assign the three service fields before getShareData runs.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.view.ShareView;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class SharePresenter extends BasePresenter<ShareView> {
    private DataService mDataService;
    private ClassService mClassService;
    private TeacherService mTeacherService;

    public SharePresenter() {
    }

    public void getShareData(String classRecordId, String studentId) {
        mViewRef.get().showProgressDialog("");

        // zip calls the combiner only once every source has emitted, and a failure in any of the
        // four goes to onError with no partial map.
        Observable.zip(mDataService.getHeartRateDump(classRecordId, studentId),
                mClassService.getClassRecord(classRecordId),
                mDataService.getNearByBodyTestData(classRecordId),
                mTeacherService.getLabelList(),
                (dumpResp, heartResp, bodyTestResp, labelListResp) -> {
                    Map<String, Object> map = new HashMap<>();
                    if (dumpResp.getContent() != null) {
                        // The cast through raw Map skips the generic check, so wrong element types
                        // fail only when an element is read.
                        Map<String, List<String>> hrDump = (Map<String, List<String>>) (Map) dumpResp.getContent();
                        List<String> caloryList = hrDump.get("list");
                        // Reverses in place the list held by the response, so [10, 20, 30] is
                        // stored under calorie as [30, 20, 10].
                        Collections.reverse(caloryList);
                        map.put("calorie", caloryList);
                    }

                    if (heartResp.getContent() != null) {
                        map.put("heart", heartResp.getContent().get("heartData"));
                        map.put("time", heartResp.getContent().get("duration"));
                        map.put("beginDate", heartResp.getContent().get("beginDate"));
                        map.put("endDate", heartResp.getContent().get("endDate"));

                        Object heartData = heartResp.getContent().get("heartData");
                        // calorieValue is set only when heartData is a Map, while heart holds
                        // heartData whatever its type.
                        if (heartData != null && heartData instanceof Map) {
                            Map<String, Object> heart = (Map<String, Object>) heartData;
                            map.put("calorieValue", heart.get("calorie"));
                        }
                    }
                    map.put("bodyTest", bodyTestResp.getContent());
                    map.put("labelList", labelListResp.getContent());
                    return map;
                })
                .compose((Observable.Transformer) RetrofitUtils.thread2Main()) // a zip, not a BaseResponse
                .subscribe(new Subscriber<Map<String, Object>>() {
                    // Nothing is needed here because onNext or onError already dismisses the
                    // dialog.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The view reference may be gone by the time a response arrives, so the
                        // dialog and message calls are skipped then; the stack trace is printed
                        // regardless.
                        if (viewIsNotNull()) {
                            mViewRef.get().dismissDialog();
                            mViewRef.get().showMessage("网络请求超时...");
                        }
                    }

                    @Override
                    public void onNext(Map<String, Object> data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().dismissDialog();
                            mViewRef.get().getDataSuccess(data);
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mDataService = getService(DataService.class);
        mClassService = getService(ClassService.class);
        mTeacherService = getService(TeacherService.class);
    }
}
