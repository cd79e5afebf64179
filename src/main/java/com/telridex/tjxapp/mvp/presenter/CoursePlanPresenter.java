/*
 * Lists a student's course plans and deletes a plan by id, reporting each success to the attached
 * view. Both calls go through the same CoursePlanService, and neither changes any state held in
 * the presenter.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.CoursePlanView;
import com.telridex.tjxapp.network.service.CoursePlanService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class CoursePlanPresenter extends BasePresenter<CoursePlanView> {
    private CoursePlanService mCoursePlanService;

    @Override
    protected void initServices() {
        super.initServices();
        mCoursePlanService = getService(CoursePlanService.class);
    }

    /**
     * Every result goes to refreshSuccess whatever pageIndex is. There is no separate load-more
     * path and no end-of-list check here.
     */
    public void getList(String studentId, int pageIndex, int pageSize) {
        mCoursePlanService.getList(studentId, pageIndex, pageSize)
                .compose(RetrofitUtils.<BaseList<CoursePlan>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<CoursePlan>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<CoursePlan> data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().refreshSuccess(data.getList());
                        }
                    }
                });
    }

    /**
     * id is final so the callback can pass the same id back to deleteSuccess, which lets the view
     * match the deleted plan.
     */
    public void delete(final String id) {
        mCoursePlanService.delete(id)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().deleteSuccess(id);
                        }
                    }
                });
    }
}
