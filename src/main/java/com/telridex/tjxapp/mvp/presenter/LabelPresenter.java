/*
 * Reads and edits a teacher's labels through TeacherService. It loads the teacher profile, loads
 * the available label list, and saves a chosen set of labels. Results go to LabelView only while
 * the view is attached, and saving has no view callback.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.LabelView;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.List;

public class LabelPresenter extends BasePresenter<LabelView>{
    TeacherService mTeacherService;

    @Override
    protected void initServices() {
        super.initServices();
        mTeacherService=getService(TeacherService.class);
    }

    public void getTeacherInfo(){
        mTeacherService.getTeacherInfo()
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Teacher>(mViewRef) {
                    @Override
                    public void onSuccess(Teacher o) {
                        if (viewIsNotNull()){
                            mViewRef.get().getTeacherSuccess(o);
                        }
                    }
                });
    }

    public void getLabelsList() {
        mTeacherService.getLabelList()
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<List<String>>(mViewRef) {
                    @Override
                    public void onSuccess(List<String> o) {
                        // A null label list is dropped without telling the view.
                        if (viewIsNotNull()&&o!=null){
                            mViewRef.get().getLabelsListSuccess(o);
                        }

                    }
                });
    }

    /**
     * Joins the labels with commas and saves them as the labels field. For ["a", "b"] the builder
     * holds "a,b," and the trailing comma is removed to give "a,b". An empty list still sends an
     * empty string; a null list sends nothing.
     */
    public void setTags(List<String> data) {
        if (data != null) {
            StringBuilder values = new StringBuilder();
            for (String value : data) {
                values.append(value + ",");
            }

            if (values.length() > 0) {
                values.deleteCharAt(values.length() - 1);
            }
            mTeacherService.edit("labels",values.toString())
                    .compose(RetrofitUtils.thread2Main())
                    .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                        @Override
                        public void onSuccess(Null o) {

                        }
                    });
        }
    }
}
