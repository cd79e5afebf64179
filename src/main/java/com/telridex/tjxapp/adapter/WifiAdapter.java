/*
 * Lists Wi-Fi networks by binding only each Wifi's SSID into its row's name view; no selection or
 * click handling is attached here.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Wifi;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class WifiAdapter extends BaseRVAdapter<Wifi> {

    public WifiAdapter(Context context, List<Wifi> datas) {
        super(context, R.layout.adapter_wifi, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Wifi wifi, int position) {
        holder.setText(R.id.name, wifi.getSsid());
    }
}
