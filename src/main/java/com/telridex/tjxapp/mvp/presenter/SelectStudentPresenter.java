/*
 * Searches the student list page by page through StudentService using a key, and shows the result
 * in SelectStudentView.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.view.SelectStudentView;
import com.telridex.tjxapp.network.service.StudentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class SelectStudentPresenter extends BasePresenter<SelectStudentView> {
    private StudentService mStudentService;

    public void getStudents(int index, int pageSize, String key) {
        mStudentService.getList(index, pageSize, key)
                .compose(RetrofitUtils.<BaseList<Student>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Student>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<Student> baseList) {
                        if (viewIsNotNull()) {
                            // Every reply goes to refreshSuccess, whatever index was requested.
                            // There is no append branch and no no-more-data flag, unlike the paged
                            // message loading.
                            mViewRef.get().refreshSuccess(baseList.getList());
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
