/*
 * Sends a verification code to a phone number and checks the code the user enters, reporting each
 * result to the attached view. sendCode disables the view's code control while its request is out
 * and starts a countdown on success. It re-enables the control on a failure status or a failed
 * request, and also resets the code view in the latter case. checkCode validates the phone number
 * and a four-character code locally before asking the server, and passes the "accessKey" value of
 * the server's reply to the view's success.
 */
package com.telridex.tjxapp.mvp.presenter;

import android.text.TextUtils;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.ValidCode;
import com.telridex.tjxapp.mvp.view.CodeView;
import com.telridex.tjxapp.network.service.ValidCodeService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.Map;

public class CodePresenter extends BasePresenter<CodeView> {
    private ValidCodeService mValidCodeService;

    @Override
    public void initServices() {
        super.initServices();
        mValidCodeService = RetrofitUtils.getInstance().getService(ValidCodeService.class);
    }

    public synchronized void sendCode(String phoneNum, String key, String ticket) {
        if (TextUtils.isEmpty(phoneNum) && viewIsNotNull()) {
            mViewRef.get().showMessage("您的手机号不正确");
            return;
        }
        // The control stays off until the countdown starts or a failure callback below turns it
        // back on.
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
                        // Unlike a failure status, a failed request also resets the code view
                        // before the control is re-enabled.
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

    /**
     * Checks run in order: empty phone number, empty code, then a length other than four. The
     * first check that fails shows its message, and no request is sent.
     */
    public void checkCode(String phoneNum, String code, String key) {
        if (TextUtils.isEmpty(phoneNum) && viewIsNotNull()) {
            mViewRef.get().showMessage("您的手机号不正确");
            return;
        }
        if (TextUtils.isEmpty(code) && viewIsNotNull()) {
            mViewRef.get().showMessage("您的验证码不能为空");
            return;
        }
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

                    @Override
                    public void onStatusError(BaseResponse<Map<String, String>> response) {
                        super.onStatusError(response);
                    }
                });
    }
}
