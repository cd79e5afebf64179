/*
 * Loads the teacher record for ResidentGymView and saves the teacher's gym locations as a JSON
 * string through TeacherService.edit under "gyms". Both calls rely on mTeacherService, which is
 * set in initServices.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Location;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.view.ResidentGymView;
import com.telridex.tjxapp.network.service.TeacherService;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.List;

public class ResidentGymPresenter extends BasePresenter<ResidentGymView> {
    private TeacherService mTeacherService;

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

    public void setGyms(List<Location> locations) {
        // Unlike the authentication writers, there is no null check, so a null list goes to the
        // JSON helper as it is. The full list is sent as a single value.
        String data = GsonUtil.getInstance().toJson(locations);
        mTeacherService.edit("gyms", data)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    // The view gets no confirmation that the save succeeded.
                    @Override
                    public void onSuccess(Null aNull) {

                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mTeacherService = getService(TeacherService.class);
    }
}
