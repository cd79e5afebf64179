/*
 * Lists and deletes students for a StudentView through StudentService. getStudents requests one
 * page filtered by name and passes only that page's list to refreshSuccess. del removes a student
 * by id and reports deleteSuccess with no argument. Both deliver on the RetrofitUtils.thread2Main
 * thread and check viewIsNotNull first.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.view.StudentView;
import com.telridex.tjxapp.network.service.StudentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class StudentPresenter extends BasePresenter<StudentView> {
    private StudentService mStudentService;

    public StudentPresenter() {
    }

    public void getStudents(int page, int pageSize, String name) {
        mStudentService.getList(page, pageSize, name)
                .compose(RetrofitUtils.<BaseList<Student>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Student>>(mViewRef) {
                    @Override
                    public void onSuccess(BaseList<Student> studentBaseList) {
                        if (viewIsNotNull()) {
                            // Only getList() reaches the view, and any other fields of the
                            // BaseList page are dropped here.
                            mViewRef.get().refreshSuccess(studentBaseList.getList());
                        }
                    }
                });
    }

    public void del(String id) {
        mStudentService.delStudent(id)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef, true) {
                    @Override
                    public void onSuccess(Null aNull) {
                        if (viewIsNotNull()) {
                            mViewRef.get().deleteSuccess();
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        // Unlike the getService call used by the other presenters, this service comes straight
        // from the RetrofitUtils singleton.
        mStudentService = RetrofitUtils.getInstance().getService(StudentService.class);
    }
}
