/*
 * Lists BLE scan results with each device's name and a three-level signal icon, and tracks one
 * selected result. Tapping a row stores that result as the selection and rebinds every row, so
 * only the matching row shows the check mark. getSelectDevice exposes the choice, which stays null
 * until the first tap.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.clj.fastble.data.ScanResult;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HubDeviceAdapter extends BaseRVAdapter<ScanResult> {

    private ScanResult selectDevice;

    public HubDeviceAdapter(Context context, List<ScanResult> datas) {
        super(context, R.layout.adapter_hub_device, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final ScanResult device, int position) {
        holder.setText(R.id.device_tv_name, device.getDevice().getName());

        int rssi = device.getRssi();
        // RSSI is in dBm, so a value closer to zero is stronger. A value of -50 shows wifi_3 and
        // -75 shows wifi_2. Because both comparisons are strict, -90 or lower shows wifi_1.
        if (rssi > -60) {
            holder.setImageResource(R.id.device_iv_signal, R.drawable.wifi_3);
        } else if (rssi > -90) {
            holder.setImageResource(R.id.device_iv_signal, R.drawable.wifi_2);
        } else {
            holder.setImageResource(R.id.device_iv_signal, R.drawable.wifi_1);
        }

        ImageView isSelect = holder.getView(R.id.device_iv_isselect);
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the row is
        // selected.
        if (device.equals(selectDevice)) {
            isSelect.setVisibility(View.VISIBLE);
        } else {
            isSelect.setVisibility(View.INVISIBLE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDevice = device;
                // A full refresh is needed because the previously selected row must also hide its
                // mark.
                notifyDataSetChanged();
            }
        });

    }

    public ScanResult getSelectDevice() {
        return selectDevice;
    }
}
