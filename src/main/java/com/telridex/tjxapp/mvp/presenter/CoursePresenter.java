/*
 * Presenter for the course screen: it fetches counters, quick-starts a class, loads the current
 * class batch and finds the nearest venue, and hands each result to the CourseView held in
 * mViewRef. initServices sets the count and class service fields, which every request method
 * except getCurrentPosition uses; that one takes VenueService from the shared RetrofitUtils
 * instance instead. Each request is composed with RetrofitUtils.thread2Main before subscribing.
 * Each success callback checks viewIsNotNull before touching the view, because the view reference
 * may be empty by the time a response arrives.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Count;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.mvp.view.CourseView;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.network.service.CountService;
import com.telridex.tjxapp.network.service.VenueService;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.Date;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class CoursePresenter extends BasePresenter<CourseView> {

    private CountService mCountService;
    private ClassService mClassService;

    /**
     * Requests the counters and passes them to the view, then sets the message badge from the
     * new-message count. For example, 3 new messages calls messageRed(true), and 0 calls
     * messageRed(false).
     */
    public void getCount() {
        mCountService.getCount()
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Count>(mViewRef) {
                    @Override
                    public void onSuccess(Count count) {
                        if (viewIsNotNull()) {
                            mViewRef.get().showCountSuccess(count);
                            mViewRef.get().messageRed(count.getNewMessage() > 0 ? true : false);
                        }
                    }
                });
    }

    /**
     * Runs the base setup first, then resolves both service fields; the request methods
     * dereference these fields, so they must not run before this.
     */
    @Override
    protected void initServices() {
        super.initServices();

        mCountService = getService(CountService.class);
        mClassService = getService(ClassService.class);
    }

    /**
     * Starts a class at once for one student, using the given position and device serial plus the
     * venue id kept in Constants.
     */
    public void fastStart(final String position, final String studentId, final String
            serialNumber) {
        mClassService.fastStart(position, studentId, serialNumber, Constants.venueId)
                .compose(RetrofitUtils.<ClassRecord>thread2Main())
                .subscribe(new ResponseSubscriber<ClassRecord>(mViewRef) {
                    @Override
                    public void onSuccess(ClassRecord classRecord) {
                        if (viewIsNotNull()) {
                            // The serial number is copied onto the returned record before it
                            // reaches the view, so the heart test screen gets the same serial the
                            // caller passed in.
                            classRecord.setSerialNumber(serialNumber);
                            mViewRef.get().toHeartFastTest(classRecord);
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<ClassRecord> baseResponse) {
                        super.onStatusError(baseResponse);

                        // A 501 status switches the view to its in-class state through inClass,
                        // after the base error handling in super has run.
                        if (baseResponse.getCode() == 501) {
                            if (viewIsNotNull()) {
                                mViewRef.get().inClass();
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the current batch id, then requests one page of up to 10000 class records for that
     * batch.
     */
    public void getNowClass() {
        mClassService.getNowClass()
                .compose(RetrofitUtils.<Map<String, String>>thread2Main())
                .flatMap(new Func1<BaseResponse<Map<String, String>>, Observable<BaseResponse<BaseList<ClassRecord>>>>() {
                    @Override
                    public Observable<BaseResponse<BaseList<ClassRecord>>> call(BaseResponse<Map<String, String>> mapBaseResponse) {
                        String batchId = mapBaseResponse.getContent().get("batchId");
                        return mClassService.getClassRecordList(batchId, 1, 10000);
                    }
                }).subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
            @Override
            public void onSuccess(BaseList<ClassRecord> classRecordBaseList) {
            }
        });
    }

    /**
     * 获取当前排课
     */
    public void getCurrentClass() {
        // A one-element array lets the anonymous flatMap function and the subscriber share and
        // change the batch id. It stays null unless a successful response is read, and it is set
        // to "" when that response has no usable batch id.
        final String[] batchId = new String[1];

        mClassService.getNowClass()
                .flatMap(new Func1<BaseResponse<Map<String, String>>, Observable<BaseResponse<BaseList<ClassRecord>>>>() {
                    @Override
                    public Observable<BaseResponse<BaseList<ClassRecord>>> call(BaseResponse<Map<String, String>> mapBaseResponse) {
                        // A failed status, or a missing or empty batch id, ends the chain with
                        // Observable.empty, so onSuccess never fires and only onCompleted runs.
                        if (mapBaseResponse.isSuccess()) {
                            Map<String, String> map = mapBaseResponse.getContent();

                            if (map != null) {
                                batchId[0] = map.get("batchId");
                                if (!TextUtils.isEmpty(batchId[0])) {
                                    // Loads the first page, with up to 1000 records, of the
                                    // current batch.
                                    return mClassService.getClassRecordList(batchId[0], 1, 1000);
                                }
                            }

                            // told in onCompleted, on the main thread (this runs on the io thread)
                            batchId[0] = "";
                        }
                        return Observable.empty();
                    }
                })
                .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef, false) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // An empty string marks a successful lookup with no current batch, and the
                        // view then gets an empty batch id, an empty label and zero minutes. A
                        // null id, from a failed lookup, sends nothing here. After a real batch
                        // has loaded, the id is non-empty, so this does not repeat the onSuccess
                        // call.
                        if ("".equals(batchId[0]) && viewIsNotNull()) {
                            mViewRef.get().getClassSuccess("", "", 0);
                        }
                    }

                    @Override
                    public void onSuccess(BaseList<ClassRecord> classRecordBaseList) {
                        if (viewIsNotNull()) {
                            StringBuffer sb = new StringBuffer();
                            int minute = 0;

                            // Builds the label. With two or more records it is the head count,
                            // such as "3人" for three records; with exactly one record it is that
                            // student's real name. An empty list leaves the label empty and the
                            // minutes at zero.
                            if (!classRecordBaseList.getList().isEmpty()) {
                                if (classRecordBaseList.getList().size() > 1) {
                                    sb.append(classRecordBaseList.getList().size() + "人");
                                } else {
                                    sb.append(classRecordBaseList.getList().get(0).getStudent
                                            ().getRealName());
                                }

                                // Whole minutes elapsed since the first record's start date,
                                // truncated. A start 95.5 minutes ago gives 5,730,000 ms, so
                                // minute is 95; a record without a start date counts from now.
                                long nowTime = new Date().getTime();
                                Date startDate = DateUtils.strToDate(classRecordBaseList.getList()
                                        .get(0).getStartDate());
                                long startTime = startDate == null ? nowTime : startDate.getTime();
                                int diff = (int) (nowTime - startTime);
                                minute = diff / 1000 / 60;
                            }

                            mViewRef.get().getClassSuccess(batchId[0], sb.toString(), minute);
                        }
                    }
                });
    }

    /**
     * Asks for the venue nearest to the given latitude and longitude strings and passes it to the
     * view.
     */
    public void getCurrentPosition(String lat, String lng) {
        RetrofitUtils.getInstance().getService(VenueService.class)
                .nearBy(lat, lng)
                .compose(RetrofitUtils.<Venue>thread2Main())
                .subscribe(new ResponseSubscriber<Venue>(mViewRef, false) {
                    @Override
                    public void onSuccess(Venue venue) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getVenueSuccess(venue);
                        }
                    }
                });
    }
}
