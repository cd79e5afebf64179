/*
 * Drives a screen that sends a verification code to a phone number, checks the code the user
 * enters, and then updates the account with an access key. Each public method checks its input,
 * starts one service request, and reports back to the view held in mViewRef, checking
 * viewIsNotNull() before each view call made from a response callback. sendCode toggles the view's
 * code control: it is disabled when the request starts, counts down on success, and is re-enabled
 * on failure. checkCode hands the view the "accessKey" value from the server's reply, and
 * updateInfo sends a value under that same "accessKey" name to the user service.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.ValidCode;
import com.telridex.tjxapp.mvp.view.ChangeBindMobileConfirmView;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.network.service.ValidCodeService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangeBindMobileConfirmPresenter extends BasePresenter<ChangeBindMobileConfirmView> {
    private UserService mUserService;
    private ValidCodeService mValidCodeService;

    @Override
    protected void initServices() {
        super.initServices();
        mUserService = getService(UserService.class);
        mValidCodeService = RetrofitUtils.getInstance().getService(ValidCodeService.class);
    }

    /**
     * Sends the access key as the only entry of the update map. The view hears only of success,
     * through updateSuccess; other outcomes are left to ResponseSubscriber.
     */
    public void updateInfo(String accessKey) {
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", accessKey);
        mUserService.update(params)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().updateSuccess();
                        }
                    }
                });
    }

    public synchronized void sendCode(String phoneNum, String key, String ticket) {
        if (TextUtils.isEmpty(phoneNum) && viewIsNotNull()) {
            mViewRef.get().showMessage("您的手机号不正确");
            return;
        }
        // Disabled before the request so the user cannot ask for another code while this one is
        // pending; each failure callback below turns it back on.
        mViewRef.get().setCodeViewEnable(false);
        mValidCodeService.sendCode(phoneNum, key, ticket)
                .compose(RetrofitUtils.<ValidCode>thread2Main())
                .subscribe(new ResponseSubscriber<ValidCode>(mViewRef) {
                    @Override
                    public void onSuccess(ValidCode data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().showMessage("发送成功");
                            mViewRef.get().countDown();
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<ValidCode> response) {
                        super.onStatusError(response);
                        if (viewIsNotNull()) {
                            mViewRef.get().setCodeViewEnable(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (viewIsNotNull()) {
                            mViewRef.get().resetCodeView();
                            mViewRef.get().setCodeViewEnable(true);
                        }
                    }
                });
    }

    /**
     * Sends the same request with a null ticket.
     */
    public synchronized void sendCode(String phoneNum, String key) {
        sendCode(phoneNum, key, null);
    }

    public void checkCode(String phoneNum, String code, String key) {
        if (TextUtils.isEmpty(phoneNum) && viewIsNotNull()) {
            mViewRef.get().showMessage("您的手机号不正确");
            return;
        }
        if (TextUtils.isEmpty(code) && viewIsNotNull()) {
            mViewRef.get().showMessage("您的验证码不能为空");
            return;
        }
        // Only a code of exactly four characters is sent: "123" or "12345" stops here with a
        // message, and no request is made.
        if (code.length() != 4 && viewIsNotNull()) {
            mViewRef.get().showMessage("您的验证码位数不对");
            return;
        }
        mValidCodeService.checkCode(phoneNum, code, key)
                .compose(RetrofitUtils.<Map<String, String>>thread2Main())
                .subscribe(new ResponseSubscriber<Map<String, String>>(mViewRef) {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        if (viewIsNotNull()) {
                            mViewRef.get().success(data.get("accessKey"));
                        }
                    }
                });
    }
}
