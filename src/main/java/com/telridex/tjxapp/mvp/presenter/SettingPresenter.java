/*
 * Reads the user's settings and switches single options on or off through UserService. getSetting
 * passes the inner setting value to SettingView. setting sends one key with a flag and reports
 * nothing back.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.Setting;
import com.telridex.tjxapp.mvp.view.SettingView;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenter extends BasePresenter<SettingView> {
    UserService mUserService;

    public void getSetting() {
        mUserService.getSetting()
                .compose(RetrofitUtils.<Setting>thread2Main())
                .subscribe(new ResponseSubscriber<Setting>(mViewRef) {
                    @Override
                    public void onSuccess(Setting setting) {
                        if (viewIsNotNull()) {
                            // The view gets setting.getSetting(), the inner value, not the Setting
                            // wrapper.
                            mViewRef.get().getSettingSuccess(setting.getSetting());
                        }
                    }
                });
    }

    public void setting(String key, boolean open) {
        Map<String, String> data = new HashMap<>();
        // The boolean is encoded as the string "1" for on and "0" for off, one key per request.
        // For example, setting("k", true) sends {k=1}.
        data.put(key, open ? "1" : "0");

        mUserService.setting(data)
                .compose(RetrofitUtils.<Null>thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null aNull) {

                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mUserService = getService(UserService.class);
    }
}
