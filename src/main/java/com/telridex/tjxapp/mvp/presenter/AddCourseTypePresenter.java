/*
 * Adds and edits course types for an AddCourseTypeView, and both paths end in the view's success
 * callback. Each rejects an empty name with a message before sending anything. The course type
 * service is set in initServices, which must run first.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.AddCourseTypeView;
import com.telridex.tjxapp.network.service.CourseTypeService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class AddCourseTypePresenter extends BasePresenter<AddCourseTypeView> {

    private CourseTypeService mCourseTypeService;

    public AddCourseTypePresenter() {
    }

    /**
     * An empty name is rejected with a message before any request. intro may be empty.
     */
    public void addCourseType(String name, String intro) {
        if (TextUtils.isEmpty(name)) {
            mViewRef.get().showMessage("您的课程名称不能为空");
            return;
        }

        // The add response is typed Object and its content is ignored. Only the success call is
        // made.
        mCourseTypeService.addCourseType(name, intro)
                .compose(RetrofitUtils.<Object>thread2Main())
                .subscribe(new ResponseSubscriber<Object>(mViewRef) {
                    @Override
                    public void onSuccess(Object data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().success();
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mCourseTypeService = getService(CourseTypeService.class);
    }

    /**
     * Same empty-name check as addCourseType. courseTypeId and intro are sent unchecked.
     */
    public void editCourseType(String courseTypeId, String name, String intro) {
        if (TextUtils.isEmpty(name)) {
            mViewRef.get().showMessage("您的课程名称不能为空");
            return;
        }

        mCourseTypeService.editCourseType(courseTypeId, name, intro)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aVoid) {
                        if (viewIsNotNull()) {
                            mViewRef.get().success();
                        }
                    }
                });
    }
}
