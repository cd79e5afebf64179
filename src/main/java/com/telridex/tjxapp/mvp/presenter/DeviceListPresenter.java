/*
 * Fetches one page of up to 1000 devices from the device service and passes the inner list to
 * DeviceListView; initServices sets the service field.
 */
package com.telridex.tjxapp.mvp.presenter;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BasePresenter;
import com.telridex.tjxapp.mvp.model.Device;
import com.telridex.tjxapp.mvp.view.DeviceListView;
import com.telridex.tjxapp.network.service.DeviceService;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;

public class DeviceListPresenter extends BasePresenter<DeviceListView> {

    private DeviceService mDeviceService;

    public void getDeviceList() {
        // Only the first page is requested, so any devices beyond the first 1000 are not shown.
        mDeviceService.getList(1, 1000)
                .compose(RetrofitUtils.<BaseList<Device>>thread2Main())
                .subscribe(new ResponseSubscriber<BaseList<Device>>(mViewRef, false) {
                    @Override
                    public void onSuccess(BaseList<Device> deviceBaseList) {
                        if (viewIsNotNull()) {
                            mViewRef.get().refreshSuccess(deviceBaseList.getList());
                        }
                    }
                });
    }

    @Override
    protected void initServices() {
        super.initServices();

        mDeviceService = getService(DeviceService.class);
    }
}
