/*
 * Asks HubService about the given devices and turns the outcome into a boolean for
 * SelectedModeView. A success reply gives true. A status error or a thrown error gives false, so
 * while viewIsNotNull holds the view gets an answer either way.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.view.SelectedModeView;
import com.telridex.tjxapp.network.service.HubService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.concurrent.TimeUnit;

public class SelectedModePresenter extends BasePresenter<SelectedModeView> {
    private HubService mHubService;

    public void checkHub(String devices) {
        mHubService.checkHub(devices)
                .delay(1, TimeUnit.SECONDS)
                .compose(RetrofitUtils.<String>thread2Main()).subscribe(new ResponseSubscriber<String>(mViewRef, false, false) {
            @Override
            public void onSuccess(String s) {
                if (viewIsNotNull()) {
                    mViewRef.get().getMode(true);
                }
            }

            @Override
            public void onStatusError(BaseResponse<String> response) {
                // There is no super call here, so ResponseSubscriber's default status-error
                // handling is skipped and only getMode(false) runs.
                if (viewIsNotNull()) {
                    mViewRef.get().getMode(false);
                }
            }

            // A network error recommends Bluetooth too, so the spinner stops.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (viewIsNotNull()) {
                    mViewRef.get().getMode(false);
                }
            }
        });
    }

    @Override
    protected void initServices() {
        super.initServices();
        mHubService = getService(HubService.class);
    }
}
