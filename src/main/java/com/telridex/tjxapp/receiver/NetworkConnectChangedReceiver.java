/*
 * Broadcast receiver that, on each connectivity change, reads the current network type and logs
 * it.
 */
package com.telridex.tjxapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.NetUtils;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE and keeps the network state it reads (NetUtils).
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private int netStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds -1, 0 or 1 as NetUtils defines them, and is overwritten on every broadcast.
        netStatus = NetUtils.getNetWorkState(context);
        LogUtils.i("network state: " + netStatus);
    }
}
