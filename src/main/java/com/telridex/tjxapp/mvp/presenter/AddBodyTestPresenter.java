/*
 * Uploads a body-test record and reports the id the server returns to an AddBodyTestView. The
 * caller's map is stamped with the current time under testDate before sending, so the caller's own
 * map is changed. The data service is set in initServices, which must run before any upload.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.view.AddBodyTestView;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class AddBodyTestPresenter extends BasePresenter<AddBodyTestView> {

    private DataService mDataService;

    //添加体测记录
    public void upBodyTest(Map<String, Object> bodyTest) {
        if (bodyTest == null) return;

        // Replaces any testDate the caller already put in the map.
        bodyTest.put("testDate", DateUtils.getNow());

        mDataService.upBodyTest(bodyTest)
                .compose(RetrofitUtils.<HashMap<String, String>>thread2Main())
                .subscribe(new ResponseSubscriber<HashMap<String, String>>(mViewRef) {
                    @Override
                    public void onSuccess(HashMap<String, String> data) {
                        if (viewIsNotNull()) {
                            // Only the dataId entry of the response map is forwarded.
                            mViewRef.get().postSuccess(data.get("dataId"));
                        }
                    }
                });

    }

    @Override
    protected void initServices() {
        super.initServices();

        mDataService = getService(DataService.class);
    }

}
