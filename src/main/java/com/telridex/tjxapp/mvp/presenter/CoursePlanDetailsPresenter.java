/*
 * Fetches a single course plan by id and, once viewIsNotNull() confirms the view is attached,
 * hands the plan to it through getSuccess; other outcomes are left to ResponseSubscriber.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.view.CoursePlanDetailsView;
import com.telridex.tjxapp.network.service.CoursePlanService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class CoursePlanDetailsPresenter extends BasePresenter<CoursePlanDetailsView> {
    private CoursePlanService mCoursePlanService;

    @Override
    protected void initServices() {
        super.initServices();
        mCoursePlanService = getService(CoursePlanService.class);
    }

    /**
     * The plan goes to the view as the reply's data, with no null check here.
     */
    public void get(String id) {
        mCoursePlanService.get(id)
                .compose(RetrofitUtils.<CoursePlan>thread2Main())
                .subscribe(new ResponseSubscriber<CoursePlan>(mViewRef) {
                    @Override
                    public void onSuccess(CoursePlan data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getSuccess(data);
                        }
                    }
                });
    }
}
