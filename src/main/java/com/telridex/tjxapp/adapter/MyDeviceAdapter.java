/*
 * Renders each Device as a row with its stock-in date, its type name, and a type-specific icon.
 * The name and icon both come from AppUtils and the device type, and the serial number is added in
 * parentheses when present.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Device;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MyDeviceAdapter extends BaseRVAdapter<Device> {

    public MyDeviceAdapter(Context context, List<Device> datas) {
        super(context, R.layout.adapter_my_device, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Device device, int position) {
        // Keeps only the part before the first space of the creation timestamp, so a date-time
        // string shows just its date part.
        holder.setText(R.id.my_device_tv_date, "入库时间：" + device.getCreateDate().split(" ")[0]);

        String code;
        if (!TextUtils.isEmpty(device.getSerialNumber())) {
            // With serial "X1" the name reads as the type name followed by "(X1)". With a null or
            // empty serial, nothing is appended.
            code = "(" + device.getSerialNumber() + ")";
        } else {
            code = "";
        }
        holder.setText(R.id.my_device_tv_name, AppUtils.getDeviceName(device.getDeviceType()) +
                code);

        holder.setImageResource(R.id.my_device_iv_icon, AppUtils.getItemDeviceIcon(device.getDeviceType()));
    }
}
