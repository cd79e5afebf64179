/*
 * Loads the teacher record for SelfProfileView and saves the teacher's introduction text through
 * TeacherService.edit under the "intro" field.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.SelfProfileView;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class SelfProfilePresenter extends BasePresenter<SelfProfileView> {
    TeacherService mTeacherService;

    public void getTeacherInfo() {
        mTeacherService.getTeacherInfo()
                .compose(RetrofitUtils.<Teacher>thread2Main())
                .subscribe(new ResponseSubscriber<Teacher>(mViewRef) {
                    @Override
                    public void onSuccess(Teacher teacher) {
                        if (viewIsNotNull()) {
                            mViewRef.get().getTeacherSuccess(teacher);
                        }
                    }
                });
    }

    public void edit(String intro) {
        // Null and empty text are both rejected before any request is made. Whitespace-only text
        // passes, because TextUtils.isEmpty checks only length. The message goes through
        // mViewRef.get() without viewIsNotNull.
        if (TextUtils.isEmpty(intro)) {
            mViewRef.get().showMessage("内容不能为空");
            return;
        }

        // The intro string is sent as it is, not JSON-encoded the way list fields are in the other
        // presenters.
        mTeacherService.edit("intro", intro)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().editSuccess();
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mTeacherService = getService(TeacherService.class);
    }
}
