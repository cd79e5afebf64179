/*
 * Pages through a student's combined body test and FMS records through StudentService and feeds
 * them to BodyTestInfoView. Page 1 replaces the list and later pages extend it. The size of each
 * page decides whether the view shows an empty state or an end-of-data marker. When the request
 * ends, whether by error or by completion, the view's refresh widget is stopped if it is a
 * SwipeRefreshLayout. initServices has to run before getDataList.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.BodyTestAndFMS;
import com.telridex.tjxapp.mvp.view.BodyTestInfoView;
import com.telridex.tjxapp.network.service.StudentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class BodyTestInfoPresenter extends BasePresenter<BodyTestInfoView> {

    private StudentService mStudentService;

    public void getDataList(String studentId, final int pageIndex, final int pageSize) {
        mStudentService.getDataList(studentId, pageIndex, pageSize).compose(RetrofitUtils.<BaseList<BodyTestAndFMS>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<BodyTestAndFMS>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<BodyTestAndFMS> bodyTestBaseList) {
                        if (viewIsNotNull()) {
                            if (pageIndex == 1) {
                                BodyTestInfoPresenter.this.mViewRef.get().refreshSuccess(bodyTestBaseList.getList());
                            } else {
                                BodyTestInfoPresenter.this.mViewRef.get().loadMoreListSuccess(bodyTestBaseList.getList());
                            }

                            // The checks run in this order. With pageSize 10, an empty first page
                            // shows only the empty state. A first page of 4 items, or any later
                            // page with fewer than 10 items (including 0), shows no more data.
                            if (pageIndex == 1 && bodyTestBaseList.getList().isEmpty()) {
                                BodyTestInfoPresenter.this.mViewRef.get().setShowEmptyList(true);
                            } else if (bodyTestBaseList.getList().size() < pageSize) {
                                BodyTestInfoPresenter.this.mViewRef.get().setShowNoMoreData(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is stopped here as well as in onCompleted, because in RxJava
                        // a stream that ends with an error does not also complete.
                        super.onError(e);
                        // The cast runs only when the view is a BaseListView and has a refresh
                        // view. A refresh view of any other type is left as it is.
                        if (viewIsNotNull() && BodyTestInfoPresenter.this.mViewRef.get() instanceof BaseListView
                                && BodyTestInfoPresenter.this.mViewRef.get().getRefreshView() != null) {
                            View view = BodyTestInfoPresenter.this.mViewRef.get().getRefreshView();
                            if (view instanceof SwipeRefreshLayout) {
                                ((SwipeRefreshLayout) view).setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (viewIsNotNull() && BodyTestInfoPresenter.this.mViewRef.get() instanceof BaseListView
                                && BodyTestInfoPresenter.this.mViewRef.get().getRefreshView() != null) {
                            View view = BodyTestInfoPresenter.this.mViewRef.get().getRefreshView();
                            if (view instanceof SwipeRefreshLayout) {
                                ((SwipeRefreshLayout) view).setRefreshing(false);
                            }
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mStudentService = getService(StudentService.class);
    }
}
