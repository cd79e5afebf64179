/*
 * Manages a teacher's certification images and entries. It uploads an image, loads the teacher
 * record, and writes the certification list back as one JSON string under the "authentication"
 * field of TeacherService.edit. Upload and teacher results go straight to
 * RelatedCertificationView. The two list writers send the same request and differ only in whether
 * the view is told of success. Both service fields come from initServices, which has to run first.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.RelatedCertificationView;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.network.service.UploadService;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RelatedCertificationPresenter extends BasePresenter<RelatedCertificationView> {
    private UploadService mUploadService;
    private TeacherService mTeacherService;

    public void upload(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        mUploadService.uploadPic(part)
                .compose(RetrofitUtils.<Image>thread2Main())
                .subscribe(new ResponseSubscriber<Image>(mViewRef) {
                    @Override
                    public void onSuccess(Image data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().uploadSuccess(data);
                        }
                    }
                });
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

    public void setAuthenticationBeans(List<Teacher.AuthenticationBean> authenticationBeans) {
        // A null list sends nothing and gives the view no callback. An empty list is still
        // serialized and sent.
        if (authenticationBeans == null) {
            return;
        }
        // The whole list is serialized into one JSON string, so the value sent is the full list
        // passed, not a single new entry.
        String data = GsonUtil.getInstance().toJson(authenticationBeans);
        mTeacherService.edit("authentication", data)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().addSuccess();
                        }
                    }
                });
    }

    public void removeAuthenticationBean(List<Teacher.AuthenticationBean> authenticationBeans) {
        if (authenticationBeans == null) {
            return;
        }
        String data = GsonUtil.getInstance().toJson(authenticationBeans);
        // Sends the same "authentication" edit as setAuthenticationBeans, again with the full list
        // as passed. The only difference is that success triggers no view callback.
        mTeacherService.edit("authentication", data)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null data) {
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mUploadService = getService(UploadService.class);
        mTeacherService = getService(TeacherService.class);
    }
}
