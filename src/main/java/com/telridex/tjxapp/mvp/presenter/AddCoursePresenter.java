/*
 * Creates and edits course plans and loads course types for an AddCourseView. Both services come
 * from initServices, which must run before any request. Adding and editing both end in the view's
 * onSuccess: adding passes the created plan and editing passes null, so the argument tells the
 * view which one finished.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.AddCourseView;
import com.telridex.tjxapp.network.service.CoursePlanService;
import com.telridex.tjxapp.network.service.CourseTypeService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class AddCoursePresenter extends BasePresenter<AddCourseView> {

    private CoursePlanService mCoursePlanService;
    private CourseTypeService mCourseTypeService;

    /**
     * Only courseTypeId is checked here; studentId is sent as given.
     */
    public void addPlan(String studentId, String courseTypeId, int personalNum, int groupusculeNum, String remark) {
        if (TextUtils.isEmpty(courseTypeId)) {
            mViewRef.get().showMessage("请先选择课程分类");
            return;
        }

        // personalNum, groupusculeNum and remark go out unchecked. Only the courseTypeId check
        // above can stop the request.
        mCoursePlanService.add(studentId, courseTypeId, personalNum,groupusculeNum, remark)
                .compose(RetrofitUtils.<CoursePlan>thread2Main())
                .subscribe(new ResponseSubscriber<CoursePlan>(mViewRef) {
                    @Override
                    public void onSuccess(CoursePlan plan) {
                        if (viewIsNotNull()) {
                            mViewRef.get().onSuccess(plan);
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mCoursePlanService = getService(CoursePlanService.class);
        mCourseTypeService = getService(CourseTypeService.class);
    }

    /**
     * Unlike addPlan, nothing is checked here, so an empty courseTypeId is sent to the server as
     * is.
     */
    public void edit(String planId, String courseTypeId, int personalNum, int groupusculeNum, String remark) {
        mCoursePlanService.edit(planId, courseTypeId, personalNum,groupusculeNum, remark)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aVoid) {
                        if (viewIsNotNull()) {
                            // null stands for a finished edit, since no plan comes back.
                            mViewRef.get().onSuccess(null);
                        }
                    }
                });
    }

    public void getCourseTypes() {
        mCourseTypeService.getCourseTypeList(1, 10000)
                .compose(RetrofitUtils.<BaseList<CourseType>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<CourseType>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<CourseType> list) {
                        if (viewIsNotNull()) {
                            // Only the list contents reach the view.
                            mViewRef.get().getCourseTypeListSuccess(list.getList());
                        }
                    }
                });
    }
}
