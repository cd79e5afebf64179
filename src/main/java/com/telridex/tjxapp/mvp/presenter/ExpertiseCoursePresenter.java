/*
 * Reads the teacher's profile and the list of skill options, and saves the chosen skills through
 * TeacherService.edit on the "skills" field as one comma-separated string. initServices sets the
 * single service field.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.ExpertiseCourseView;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.List;

public class ExpertiseCoursePresenter extends BasePresenter<ExpertiseCourseView> {

    /**
     * Package-private, unlike the private service fields of the other presenters; it is set in
     * initServices.
     */
    TeacherService mTeacherService
            ;

    @Override
    protected void initServices() {
        super.initServices();

        mTeacherService = getService(TeacherService.class);
    }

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

    public void getSkillList() {
        mTeacherService.getSkillList()
                .compose(RetrofitUtils.<List<String>>thread2Main())
                .subscribe(new ResponseSubscriber<List<String>>(mViewRef, false) {
                    @Override
                    public void onSuccess(List<String> list) {
                        // A null skill list is dropped without telling the view.
                        if (viewIsNotNull() && list != null) {
                            mViewRef.get().getSkillsListSuccess(list);
                        }
                    }
                });
    }

    /**
     * A null list sends nothing. Otherwise the tags are joined with commas and the trailing comma
     * removed, so [a, b] is sent as "a,b", and an empty list sends an empty string.
     */
    public void setTags(List<String> tags) {
        if (tags != null) {
            StringBuilder sb = new StringBuilder();

            for (String tag : tags) {
                sb.append(tag).append(",");
            }

            // The trim runs only when at least one tag was appended, since an empty builder has no
            // trailing comma to remove.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            // The success callback does not notify the view.
            mTeacherService.edit("skills", sb.toString())
                    .compose(RetrofitUtils.<Null>thread2Main())
                    .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                        @Override
                        public void onSuccess(Null aNull) {

                        }
                    });
        }
    }
}
