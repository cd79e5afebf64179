/*
 * Checks a new password locally and, if it passes, resets it through UserService with the given
 * access key. On success it tells ForgetPasswordConfirmView; mUserService comes from initServices.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.ForgetPasswordConfirmView;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class ForgettPasswordConfirmPresenter extends BasePresenter<ForgetPasswordConfirmView> {

    private UserService mUserService;

    @Override
    protected void initServices() {
        super.initServices();
        mUserService = getService(UserService.class);
    }

    /**
     * Length is checked before the match, so a 5-character password gets the length message even
     * when both entries agree. Only a password of 6 or more characters that equals confirmPwd
     * reaches the server, and only pwd is sent.
     */
    public void resetPassword(String accessKey, String pwd, String confirmPwd) {
        if (pwd.length() >= 6) {
            if (confirmPwd.equals(pwd)) {
                mUserService.resetPassword(accessKey,pwd)
                        .compose(RetrofitUtils.thread2Main())
                        .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                            @Override
                            public void onSuccess(Null aNull) {
                                if (viewIsNotNull()){
                                    mViewRef.get().success();
                                }
                            }
                        });
            } else {
                mViewRef.get().showMessage("两次密码不一致");
            }
        } else {
            mViewRef.get().showMessage("您的密码位数不能少于6位");
        }

    }
}
