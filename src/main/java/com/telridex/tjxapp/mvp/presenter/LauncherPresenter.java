/*
 * Fetches the current user through UserService at launch and passes the result to LauncherView's
 * checkUserInfoSuccess if the view is still attached. initServices obtains the services and must
 * run before checkUserInfo.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.view.LauncherView;
import com.telridex.tjxapp.network.service.AppService;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class LauncherPresenter extends BasePresenter<LauncherView> {

    private UserService mUserService;
    private AppService mAppService;

    @Override
    protected void initServices() {
        super.initServices();
        mUserService = getService(UserService.class);
        mAppService = getService(AppService.class);
    }

    public void checkUserInfo() {
        mUserService.get()
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<User>(mViewRef, false, false) {
                    @Override
                    public void onSuccess(User o) {
                        if (viewIsNotNull()) {
                            mViewRef.get().checkUserInfoSuccess(o);
                        }
                    }
                });
    }

}
