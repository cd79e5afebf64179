/*
 * Manages a teacher's display-wall images: it uploads a picture file as multipart form data,
 * deletes an image by numeric id and loads the teacher's profile, passing each result to
 * DisplayWallView. initServices sets the upload and teacher service fields.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.DisplayWallView;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.network.service.UploadService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DisplayWallPresenter extends BasePresenter<DisplayWallView> {

    private UploadService mUploadService;
    private TeacherService mTeacherService;

    public void upload(File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(),
                requestFile);

        mUploadService.uploadteacherShow(body)
                .compose(RetrofitUtils.<Image>thread2Main())
                .subscribe(new ResponseSubscriber<Image>(mViewRef) {
                    @Override
                    public void onSuccess(Image image) {
                        if (viewIsNotNull()) {
                            mViewRef.get().uploadSuccess(image);
                        }
                    }
                });
    }

    public void delete(int id) {
        // The int id becomes a string by concatenation, so 42 is sent as "42". The returned map is
        // not read, and the view only hears delSuccess.
        mUploadService.del(id + "")
                .compose(RetrofitUtils.<Map<String, String>>thread2Main())
                .subscribe(new ResponseSubscriber<Map<String, String>>(mViewRef) {
                    @Override
                    public void onSuccess(Map<String, String> s) {
                        if (viewIsNotNull()) {
                            mViewRef.get().delSuccess();
                        }
                    }
                });
    }

    public void getTeacherInfo() {
        // Loads the teacher's profile and passes it to getTeacherSuccess.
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

    @Override
    protected void initServices() {
        super.initServices();

        mUploadService = getService(UploadService.class);
        mTeacherService = getService(TeacherService.class);
    }
}
