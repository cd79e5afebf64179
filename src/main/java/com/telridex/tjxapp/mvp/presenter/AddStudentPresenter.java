/*
 * Checks a student form, then either creates or updates the student through StudentService, and
 * loads the region list through AppService so the form can offer cities. initServices fills both
 * service fields, so it has to run before addOrUpdateStudent or getRegions is called. A failed
 * check shows one message on the view and stops before any request is sent. Each request is moved
 * to the main thread with thread2Main, and its result reaches the view through mViewRef only while
 * viewIsNotNull() holds.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.view.AddStudentView;
import com.telridex.tjxapp.network.service.AppService;
import com.telridex.tjxapp.network.service.StudentService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.ArrayList;

public class AddStudentPresenter extends BasePresenter<AddStudentView> {

    /**
     * Set in initServices and used for both the add request and the update request.
     */
    private StudentService mStudentService;
    /**
     * Set in initServices and used only by getRegions.
     */
    private AppService mAppService;

    /**
     * Checks run in a fixed order (mobile, height, name, address, birthday) and stop at the first
     * failure, so only one message is shown. sex is never checked and may be empty.
     */
    public void addOrUpdateStudent(String studentId, String mobile, String name, String height, String address, String birthday, String sex) {
        if (TextUtils.isEmpty(mobile)) {
            mViewRef.get().showMessage("手机号不能为空");
            return;
        } else if (mobile.length() != 11) {
            mViewRef.get().showMessage("输入正确的手机号码");
            return;
        }

        if (height.isEmpty()) {
            mViewRef.get().showMessage("请输入身高");
            return;
        }
        float h;
        try {
            h = Float.parseFloat(height);
        } catch (NumberFormatException e) {
            h = 0; // not a number: refused below like a height out of range
        }
        // Both ends are checked. For example, 175.5 and 300 pass, while 0, -3 and 300.1 are
        // refused.
        if (h <= 0 || h > 300) {
            mViewRef.get().showMessage("身高错误");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            mViewRef.get().showMessage("姓名不能为空");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            mViewRef.get().showMessage("地址不能为空");
            return;
        }

        if (TextUtils.isEmpty(birthday)) {
            mViewRef.get().showMessage("生日不能为空");
            return;
        }

        // A null or empty studentId means a new student; any other value updates that student.
        // Both requests send height as the text the user typed, not the parsed value h.
        if (TextUtils.isEmpty(studentId)) {
            mStudentService.addStudent(mobile, name, height, address, birthday, sex)
                    .compose(RetrofitUtils.thread2Main()).subscribe(new ResponseSubscriber<Student>(mViewRef) {
                @Override
                public void onSuccess(Student student) {
                    if (viewIsNotNull()) {
                        AddStudentPresenter.this.mViewRef.get().showMessage("添加成功");
                        AddStudentPresenter.this.mViewRef.get().success(student);
                    }
                }
            });
        } else {
            // updateStudent takes height as its last argument, while addStudent takes it third.
            // Keep this order in mind when changing either call.
            mStudentService.updateStudent(studentId, mobile, name, address, birthday, sex, height)
                    .compose(RetrofitUtils.thread2Main()).subscribe(new ResponseSubscriber<Student>(mViewRef) {
                @Override
                public void onSuccess(Student student) {
                    if (viewIsNotNull()) {
                        AddStudentPresenter.this.mViewRef.get().showMessage("修改成功");
                        AddStudentPresenter.this.mViewRef.get().success(student);
                    }
                }
            });
        }

    }

    @Override
    protected void initServices() {
        super.initServices();
        mStudentService = getService(StudentService.class);
        mAppService = getService(AppService.class);
    }

    public void getRegions() {
        // The region list goes to the view unchanged through getCities.
        mAppService.getRegion().compose(RetrofitUtils.<ArrayList<City>>thread2Main()).subscribe(new ResponseSubscriber<ArrayList<City>>(mViewRef) {
            @Override
            public void onSuccess(ArrayList<City> cities) {
                if (viewIsNotNull()) {
                    AddStudentPresenter.this.mViewRef.get().getCities(cities);
                }
            }
        });
    }
}
