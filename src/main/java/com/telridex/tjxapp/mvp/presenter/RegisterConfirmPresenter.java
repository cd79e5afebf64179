/*
 * Validates the registration form on the client and, when every check passes, registers through
 * UserService. On success it shows a message and tells the view to switch to login. A validation
 * failure is reported with showMessage and returns before any request is sent.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.view.RegisterConfirmView;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class RegisterConfirmPresenter extends BasePresenter<RegisterConfirmView> {
    private UserService mUserService;

    /**
     * Checks run in this order and stop at the first failure: name present, password present,
     * password at least 6 characters, repeat matching. A null repeatPassword counts as a mismatch.
     * sex and accessKey are not checked here.
     */
    public void register(String name, String password, String repeatPassword, String sex, String accessKey) {
        // Any exception thrown while validating or building the request is caught and only
        // printed, so the view gets no message for it. That includes one from mViewRef.get() in
        // the validation steps, which are not guarded by viewIsNotNull. Errors that arrive later
        // through the request go to the ResponseSubscriber instead.
        try {
            if (TextUtils.isEmpty(name)) {
                mViewRef.get().showMessage("您的姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                mViewRef.get().showMessage("您的密码不能为空");
                return;
            }
            if (password.length() < 6) {
                mViewRef.get().showMessage("您的密码少于6位");
                return;
            }
            if (!(password.equals(repeatPassword))) {
                mViewRef.get().showMessage("两次密码不一致");
                return;
            }
            // repeatPassword is not sent; it was only compared. sex and accessKey pass through as
            // given.
            mUserService.register(name, password, sex, accessKey)
                    .compose(RetrofitUtils.<Object>thread2Main())
                    .subscribe(new ResponseSubscriber<Object>(mViewRef) {
                        @Override
                        public void onSuccess(Object o) {
                            if (viewIsNotNull()) {
                                mViewRef.get().showMessage("注册成功");
                                mViewRef.get().toLogin();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initServices() {
        super.initServices();
        // Gets the service from RetrofitUtils.getInstance() rather than through the inherited
        // getService used by the other presenters. The method is also public here rather than
        // protected.
        mUserService = RetrofitUtils.getInstance().getService(UserService.class);
    }
}
