/*
 * Lists course types page by page and deletes a course category by id, reporting each result to
 * CourseTypeView; initServices sets the single service field.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.CourseTypeView;
import com.telridex.tjxapp.network.service.CourseTypeService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class CourseTypePresenter extends BasePresenter<CourseTypeView> {

    private CourseTypeService mCourseTypeService;

    /**
     * pageNum and pageSize go straight to the service, and only the inner list of the returned
     * page reaches refreshSuccess.
     */
    public void getCourseTypeList(int pageNum, int pageSize) {
        mCourseTypeService.getCourseTypeList(pageNum, pageSize)
                .compose(RetrofitUtils.<BaseList<CourseType>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<CourseType>>(mViewRef, false) {
                    @Override
                    public void onSuccess(BaseList<CourseType> list) {
                        if (viewIsNotNull()) {
                            mViewRef.get().refreshSuccess(list.getList());
                        }
                    }

                    // Request errors run the base handling first, then pass the message to
                    // refreshListFail if the view is still there.
                    @Override
                    public void onRequestError(String msg) {
                        super.onRequestError(msg);
                        if (viewIsNotNull()) {
                            mViewRef.get().refreshListFail(msg);
                        }
                    }
                });
    }

    /**
     * id is final so that the success callback can hand deleteSuccess the same id the request
     * used.
     */
    public void delete(final String id) {
        mCourseTypeService.delCourseCategory(id)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aNull) {
                        if (viewIsNotNull()) {
                            mViewRef.get().deleteSuccess(id);
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mCourseTypeService = getService(CourseTypeService.class);
    }
}
