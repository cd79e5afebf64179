/*
 * Requests one page of a student's class records and tells the view whether to replace its list or
 * append to it. It then tells the view whether to show an empty state or an end-of-list marker.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.view.ClassRecordView;
import com.telridex.tjxapp.network.service.ClassRecordService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

/**
 * Loads a student's class records one page at a time.
 */
public class ClassRecordPresenter extends BasePresenter<ClassRecordView> {
    private ClassRecordService mClassRecordService;

    @Override
    protected void initServices() {
        super.initServices();
        mClassRecordService = RetrofitUtils.getInstance().getService(ClassRecordService.class);
    }

    public void getList(String studentId, final int pageIndex, final int pageSize) {
        mClassRecordService.list(studentId, pageIndex, pageSize)
                .compose(RetrofitUtils.<BaseList<ClassRecord>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<ClassRecord>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<ClassRecord> data) {
                        if (viewIsNotNull()) {
                            // Page 1 replaces the list; any other page index is appended.
                            if (pageIndex == 1) {
                                mViewRef.get().refreshSuccess(data.getList());
                            } else {
                                mViewRef.get().loadMoreListSuccess(data.getList());
                            }
                            // a short page means there is nothing more to load
                            if (pageIndex == 1 && data.getList().isEmpty()) {
                                mViewRef.get().setShowEmptyList(true);
                            } else if (data.getList().size() < pageSize) {
                                // With pageSize 20, a third page of 7 records sets no-more-data,
                                // and a full page of 20 sets neither flag. An empty first page
                                // shows the empty state instead and does not set no-more-data.
                                mViewRef.get().setShowNoMoreData(true);
                            }
                        }
                    }
                });
    }
}
