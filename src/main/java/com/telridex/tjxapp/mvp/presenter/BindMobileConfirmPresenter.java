package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.view.BindMobileConfirmView;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

/**
 * Confirms binding a mobile number using the accessKey of a checked code, with the user's sex and
 * name. On success, the returned user is passed to toMain.
 */
public class BindMobileConfirmPresenter extends BasePresenter<BindMobileConfirmView> {

    private UserService mUserService;

    /**
     * There are no local checks; inputs go to the server as given, and failures are handled by
     * ResponseSubscriber.
     */
    public void bindMobile(String accessKey, String sex, String realName) {
        mUserService.bindMobile(accessKey, sex, realName).compose(RetrofitUtils.<User>thread2Main())
                .subscribe(new ResponseSubscriber<User>(mViewRef) {
                    @Override
                    public void onSuccess(User user) {
                        if (viewIsNotNull()) {
                            BindMobileConfirmPresenter.this.mViewRef.get().toMain(user);
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mUserService = getService(UserService.class);
    }
}
