/*
 * Lists devices by serial number with a three-level signal icon and a mark on the one selected
 * device. Tapping a device that is not yet added makes it the selection and rebinds every row, so
 * only that device shows the mark. Added devices are greyed out and ignore taps, and
 * getSelectDevice reports the current pick.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Device;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 设备列表
 */

public class DeviceAdapter extends BaseRVAdapter<Device> {

    private Device selectDevice;

    public DeviceAdapter(Context context, List<Device> data) {
        super(context, R.layout.adapter_device, data);
    }

    @Override
    protected void convert(final ViewHolder holder, final Device device, int position) {
        holder.setText(R.id.device_tv_name, device.getSerialNumber());
        // 信号
        int signal = device.getRssi();
        // RSSI is in negative dBm: above -60 is strong; from -60 down to just above -90, such as
        // -75, is medium; -90 or lower is weak.
        if (signal > -60) {
            // 信号强
            holder.setImageResource(R.id.device_iv_signal, R.drawable.wifi_3);
        } else if (signal > -90) {
            // 信号中
            holder.setImageResource(R.id.device_iv_signal, R.drawable.wifi_2);
        } else {
            // 信号弱
            holder.setImageResource(R.id.device_iv_signal, R.drawable.wifi_1);
        }

        // 选中与否
        ImageView isSelectView = holder.getView(R.id.device_iv_isselect);
        if (device.equals(selectDevice)) {
            isSelectView.setVisibility(View.VISIBLE);
        } else {
            isSelectView.setVisibility(View.INVISIBLE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置为选中的
                if (!device.isAdded()) {
                    selectDevice = device;
                    // Rebinding all rows is what hides the mark on the previously selected device.
                    notifyDataSetChanged();
                }
            }
        });

        // 是否已经加入列表
        holder.setTextColor(R.id.device_tv_name, ActivityCompat.getColor(mContext, device.isAdded() ? R.color.white_pressed : R.color.white));
    }

    public Device getSelectDevice() {
        return selectDevice;
    }

}
