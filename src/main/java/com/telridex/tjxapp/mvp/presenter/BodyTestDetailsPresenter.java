/*
 * Loads one body test record by its id through DataService, which initServices sets up. The record
 * is handed to the view's getSuccess on the main thread, but only while viewIsNotNull() holds.
 * Nothing else is kept between calls.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.BodyTest;
import com.telridex.tjxapp.mvp.view.BodyTestDetailsView;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class BodyTestDetailsPresenter extends BasePresenter<BodyTestDetailsView> {

    private DataService mDataService;

    @Override
    protected void initServices() {
        super.initServices();
        mDataService = getService(DataService.class);
    }

    public void getBodyTest(String id) {
        mDataService.getBodyTest(id).compose(RetrofitUtils.<BodyTest>thread2Main())
                .subscribe(new ResponseSubscriber<BodyTest>(mViewRef) {
                    @Override
                    public void onSuccess(BodyTest bodyTest) {
                        if (viewIsNotNull()) {
                            BodyTestDetailsPresenter.this.mViewRef.get().getSuccess(bodyTest);
                        }
                    }
                });
    }
}
