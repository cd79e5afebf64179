/*
 * Submits a new FMS record as a string map through DataService and hands the id the server assigns
 * back to FMSView. initServices sets mDataService and has to run before addFMS.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.view.FMSView;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class FMSPresenter extends BasePresenter<FMSView> {

    private DataService mDataService;

    @Override
    protected void initServices() {
        super.initServices();
        mDataService = getService(DataService.class);
    }

    public void addFMS(Map<String, String> param) {
        mDataService.addFMS(param)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<HashMap<String, String>>(mViewRef) {
                    @Override
                    public void onSuccess(HashMap<String, String> map) {
                        // The id is read from the response map under the key fmsId; if that key is
                        // missing, postSuccess receives null.
                        String fmsId = map.get("fmsId");
                        if (viewIsNotNull()) {
                            mViewRef.get().postSuccess(fmsId);
                        }
                    }
                });
    }
}
