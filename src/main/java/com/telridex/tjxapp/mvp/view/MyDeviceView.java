/*
 * Device list view plus an add notice and a deleteSuccess callback with an id string.
 */
package com.telridex.tjxapp.mvp.view;

import com.telridex.tjxapp.base.BaseListView;
import com.telridex.tjxapp.mvp.model.Device;

public interface MyDeviceView extends BaseListView<Device> {
    void addDeviceSuccess();

    void deleteSuccess(String id);
}
