/*
 * Lists, adds and deletes the user's devices through DeviceService and reports each result to
 * MyDeviceView while the view is attached. The caller's pageIndex decides which view method
 * receives a fetched page.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Device;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.view.MyDeviceView;
import com.telridex.tjxapp.network.service.DeviceService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class MyDevicePresenter extends BasePresenter<MyDeviceView> {

    private DeviceService mDeviceService;

    @Override
    protected void initServices() {
        super.initServices();
        mDeviceService = getService(DeviceService.class);
    }

    /**
     * pageIndex is final because the callback reads it to choose the view method.
     */
    public void getList(final int pageIndex,int pageSize) {
        mDeviceService.getList(pageIndex,pageSize)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Device>>(mViewRef,false) {
                    @Override
                    public void onSuccess(BaseList<Device> o) {
                        if (viewIsNotNull()){
                            // Page 1 goes to refreshSuccess; any other index, such as 2 or 0, goes
                            // to loadMoreListSuccess.
                            if (pageIndex == 1){
                                mViewRef.get().refreshSuccess(o.getList());
                            }else {
                                mViewRef.get().loadMoreListSuccess(o.getList());
                            }
                        }
                    }
                });
    }

    public void add(String deviceType, String deviceSerialNumber) {
        mDeviceService.add(deviceType,deviceSerialNumber)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef,true) {
                    @Override
                    public void onSuccess(Null o) {
                        if (viewIsNotNull()) {
                            mViewRef.get().addDeviceSuccess();
                        }
                    }
                });
    }


    /**
     * deviceId is final so the callback can hand the same id back to deleteSuccess once the server
     * confirms.
     */
    public void delete(final String deviceId) {
        mDeviceService.delete(deviceId)
                .compose(RetrofitUtils.thread2Main())
                .subscribe(new ResponseSubscriber<Null>(mViewRef) {
                    @Override
                    public void onSuccess(Null o) {
                        if (viewIsNotNull()){
                            mViewRef.get().deleteSuccess(deviceId);
                        }
                    }
                });
    }
}
