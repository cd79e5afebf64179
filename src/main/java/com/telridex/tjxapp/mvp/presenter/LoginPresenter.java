/*
 * Handles phone-and-password login and third-party login through UserService, and sends the
 * returned User to LoginView, either to the main screen or to mobile binding. Phone login
 * validates input locally and stops at the first failure with a view message, so the server is
 * called only with input that passes. After a phone login succeeds, the device is tagged in JPush
 * with an alias built from the user id.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telridex.tjxapp.base.BaseApplication;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.view.LoginView;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.Set;

public class LoginPresenter extends BasePresenter<LoginView> {

    private UserService mUserService;


    /**
     * Takes UserService straight from the RetrofitUtils singleton and does not call
     * super.initServices().
     */
    @Override
    public void initServices() {
        mUserService= RetrofitUtils.getInstance().getService(UserService.class);
    }

    public void login(String phone ,String password) {
        if (TextUtils.isEmpty(phone)) {
            mViewRef.get().showMessage("您的用户名不能为空");
            return;
        }
        // The phone check looks at length alone: any 11 characters pass.
        if (phone.length()!=11) {
            mViewRef.get().showMessage("您的手机号码不正确");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            mViewRef.get().showMessage("您的密码不能为空");
            return;
        }

        if (password.length()<6) {
            mViewRef.get().showMessage("您的密码不能少于6位");
            return;
        }

        mUserService.login(phone,password)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<User>(mViewRef) {
                    @Override
                    public void onSuccess(User o) {
                        if (viewIsNotNull()) {
                            mViewRef.get().toMain(o);
                        }

                        //绑定用户id作为别名
                        JPushInterface.setAlias(BaseApplication.getInstance(), "user_"+o.getUserId(), new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String alias, Set<String> set) {
                                LogUtils.i("添加成功"+alias);
                            }
                        });
                    }
                });

    }

    public void otherLogin(String openId, String nickName, String gender, String avatar, String type, String data) {
        mUserService.otherLogin(openId, nickName, gender, avatar, type, data)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<User>(mViewRef) {
                    @Override
                    public void onSuccess(User o) {
                        if (viewIsNotNull()) {
                            // A third-party user with an empty or null mobile number goes to
                            // binding first; a user with a number goes straight to main.
                            if (TextUtils.isEmpty(o.getMobile())) {
                                mViewRef.get().toBindMobile(o);
                            } else {
                                mViewRef.get().toMain(o);
                            }
                        }
                    }
                });
    }
}
