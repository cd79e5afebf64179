/*
 * Loads one FMS record and saves a remark on it through DataService, and reports each result to
 * FMSDetailsView. initServices sets mDataService, so it must run before either request method.
 * Each request is subscribed with a ResponseSubscriber bound to the view reference. Results reach
 * the view only while viewIsNotNull() holds.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.FMS;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.FMSDetailsView;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class FMSDetailsPresenter extends BasePresenter<FMSDetailsView> {

    private DataService mDataService;

    @Override
    protected void initServices() {
        super.initServices();
        mDataService = getService(DataService.class);
    }

    public void getFMSData(String fmsId) {
        mDataService.getFMS(fmsId)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<FMS>(mViewRef) {
                    @Override
                    public void onSuccess(FMS o) {
                        // The viewIsNotNull() check keeps a late response from calling into a view
                        // reference that has already been released.
                        if (viewIsNotNull()) {
                            mViewRef.get().getFMSSuccess(o);
                        }
                    }
                });
    }

    public void remarkFMS(String fmsId, String remark) {
        mDataService.remarkFMS(fmsId, remark)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null o) {
                        if (viewIsNotNull()) {
                            mViewRef.get().postSuccess();
                        }
                    }
                });
    }
}
