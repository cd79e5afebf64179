/*
 * Manages a teacher's list of cases. It uploads an image file, loads the teacher's info, and saves
 * the case list back through TeacherService.edit. initServices has to run first, because it sets
 * the upload service and the teacher service. Results go to the CaseView on the main thread
 * through uploadSuccess, getTeacherSuccess and saveSuccess, but only while viewIsNotNull() holds.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.CaseView;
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

public class CasePresenter extends BasePresenter<CaseView> {

    private UploadService mUploadService;
    private TeacherService mTeacherService;

    @Override
    protected void initServices() {
        super.initServices();
        mUploadService = getService(UploadService.class);
        mTeacherService = getService(TeacherService.class);
    }

    public void upload(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        mUploadService.uploadPic(body)
                .compose(RetrofitUtils.<Image>thread2Main()).subscribe(new ResponseSubscriber<Image>(mViewRef) {
            @Override
            public void onSuccess(Image image) {
                if (viewIsNotNull()) {
                    CasePresenter.this.mViewRef.get().uploadSuccess(image);
                }
            }
        });
    }

    public void getTeacherInfo() {
        mTeacherService.getTeacherInfo().compose(RetrofitUtils.<Teacher>thread2Main())
                .subscribe(new ResponseSubscriber<Teacher>(mViewRef) {
                    @Override
                    public void onSuccess(Teacher teacher) {
                        if (viewIsNotNull()) {
                            CasePresenter.this.mViewRef.get().getTeacherSuccess(teacher);
                        }
                    }
                });
    }

    /**
     * A null list sends nothing, so the view gets no callback at all. An empty list is still sent,
     * as the JSON text of an empty array.
     */
    public void setCases(List<Teacher.CaseBean> cases) {
        if (cases != null) {
            // The whole list is turned into one JSON string with Gson and sent under the field
            // name case. Every save therefore sends the full list, not a single entry.
            String json = GsonUtil.getInstance().toJson(cases);
            mTeacherService.edit("case", json).compose(RetrofitUtils.<Null>thread2Main())
                    .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                        @Override
                        public void onSuccess(Null aNull) {
                            if (viewIsNotNull()) {
                                CasePresenter.this.mViewRef.get().saveSuccess();
                            }
                        }
                    });
        }
    }
}
