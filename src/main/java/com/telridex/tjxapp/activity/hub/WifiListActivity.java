/*
 * Binds to HubBluetoothService, sends a hex request over BLE and rebuilds the hub's reply from
 * notification packets into a list of Wi-Fi networks. The list is shown strongest first, and
 * tapping an entry returns it as the result. The notification callback keeps state across calls: a
 * command id, a key and a growing hex buffer. A single packet or the end packet of a multi-packet
 * message schedules a parse 4 seconds later. That parse decodes the buffer to text, splits it into
 * comma-separated rows and installs a fresh adapter. The title-bar action sends the request again,
 * and every write retries on failure until the activity is finishing.
 */
package com.telridex.tjxapp.activity.hub;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.WifiAdapter;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Wifi;
import com.telridex.tjxapp.service.HubBluetoothService;
import com.telridex.tjxapp.utils.DataUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private TitleBar titleBar;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the title-bar action checks
     * it for null before sending.
     */
    private HubBluetoothService mHubBluetoothService;

    /**
     * Same list instance the adapter shows, so the item click can look up the tapped entry by
     * position.
     */
    private List<Wifi> mWifiList = new ArrayList<>();
    /**
     * Main-looper handler used both for the delayed parse and for posting BLE writes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private HubBluetoothService.BleNotificationCallBack mBleNotificationCallBack = new HubBluetoothService.BleNotificationCallBack() {
        // Null means the next packet starts a new message; non-null means a multi-packet message
        // is still arriving.
        private String comId = null;
        private String key = null;
        // Holds hex payload collected across packets until the parse runnable decodes it and
        // empties it.
        private StringBuffer packetContent = new StringBuffer();

        @Override
        public void onSuccess(String content) {
            String data = null;

            if (comId == null) {
                // On a first packet the first 20 hex characters (10 bytes) and the last 2 (1 byte)
                // are excluded from the payload; a 30-character packet yields characters 20 to 27.
                // The command id is hex characters 6–7 and the key is characters 10–11.
                data = content.substring(20, content.length() - 2);
                comId = content.substring(6, 8);
                key = content.substring(10, 12);

                if ("fd".equalsIgnoreCase(comId)) {//调试信息直接忽略
                    // Resetting comId makes the next packet read as a first packet again, and
                    // returning skips the append below.
                    comId = null;
                    return;
                } else if (!DataUtils.IsTransportPacketMulti(content)) {
                    // Single-packet message: comId is reset so the next packet starts fresh, but
                    // its payload is still appended at the end of this method.
                    if (DataUtils.isACK(content)) {//判断是否需要回复
                        write(DataUtils.getReplyPacket(comId, key));
                    }

                    // Removing before posting restarts the 4000 ms wait, so only one parse runs
                    // after the last finished message.
                    mHandler.removeCallbacks(mWIFIListRunnable);
                    mHandler.postDelayed(mWIFIListRunnable, 4000);
                    comId = null;
                }
            } else {
                // Continuation packets keep comId set; only the end packet is answered,
                // reschedules the parse and clears comId and key.
                if (DataUtils.IsTransportPacketEnd(content)) {
                    write(DataUtils.getReplyPacket(comId, key));
                    mHandler.removeCallbacks(mWIFIListRunnable);
                    mHandler.postDelayed(mWIFIListRunnable, 4000);
                    comId = null;
                    key = null;
                }
                // Continuation headers are 6 hex characters (3 bytes) instead of 20; the end
                // packet's payload is still appended because this runs after the end check.
                data = content.substring(6, content.length() - 2);
            }
            packetContent.append(data);
            Log.i("test", "content---->" + content + "---data:->" + data);
        }

        @Override
        public void onFail() {

        }

        private Runnable mWIFIListRunnable = new Runnable() {
            @Override
            public void run() {
                if (packetContent.toString().isEmpty()) {
                    // With nothing collected, the method returns before dismissDialog, so the
                    // progress dialog stays up.
                    return;
                }
                // Hex to bytes, then to text with the platform default charset.
                String content = new String(HexUtil.hexStringToBytes(packetContent.toString()));
                packetContent.setLength(0);

                List<Wifi> list = new ArrayList<>();
                LogUtils.i(content);
                String[] wifis = content.split("\n");
                // The first line containing a comma is skipped; only later comma lines become
                // entries.
                boolean skip = true;
                for (String wifi : wifis) {
                    if (wifi.contains(",")) {
                        if (skip) {
                            skip = false;
                            continue;
                        }

                        // Field 0 with any '%' removed is parsed as an int, and fields 1, 5 and 4
                        // follow in that order; "80%" gives 80. Lines with fewer than six fields
                        // or a non-numeric field 0 throw and are dropped by the catch.
                        String[] properties = wifi.split(",");
                        try {

                         list.add(new Wifi(Integer.parseInt(properties[0].replace("%", "").trim()), properties[1].trim(), properties[5].trim(), properties[4].trim()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Descending by getRssi: a smaller o1 returns 1, so 80 sorts ahead of 45.
                Collections.sort(list, new Comparator<Wifi>() {
                    @Override
                    public int compare(Wifi o1, Wifi o2) {
                        if (o1.getRssi() < o2.getRssi()) {
                            return 1;
                        } else if (o1.getRssi() == o2.getRssi()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });

                // Refilled in place so positions in the click listener match the new adapter's
                // rows.
                mWifiList.clear();
                mWifiList.addAll(list);
                WifiAdapter adapter = new WifiAdapter(getApplicationContext(), mWifiList);
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Hands the chosen Wifi back to the caller as the "wifi" extra on this
                        // activity's own intent.
                        setResult(RESULT_OK, getIntent().putExtra("wifi", mWifiList.get(position)));
                        finish();
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                mRecyclerView.setAdapter(adapter);

                dismissDialog();
            }
        };
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HubBluetoothService.BluetoothBinder binder = (HubBluetoothService.BluetoothBinder) service;
            mHubBluetoothService = binder.getService();
            mHubBluetoothService.notify(mBleNotificationCallBack);

            // The callback is registered before the request is queued, 200 ms later on the
            // handler, so the reply packets reach onSuccess.
            write("ff0009031805010029", 200);
            showProgressDialog();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHubBluetoothService = null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // 1 dp divider line between rows.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, -1, DensityUtils.dp2px(mContext, 1)));

        // Binding is asynchronous; mHubBluetoothService stays null until onServiceConnected runs.
        bindService();

        titleBar = findViewById(R.id.titlebar);
    }

    @Override
    protected void initListeners() {
        titleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHubBluetoothService != null) {
                    write("ff0009031805010029", 200);
                    showProgressDialog();
                } else {
                    toast("正在初始化");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed from the service before unbinding.
        if (mHubBluetoothService != null) {
            mHubBluetoothService.removeNotifyCallBack(mBleNotificationCallBack);
        }
        unbindService();
    }

    private void bindService() {
        Intent intent = new Intent(this, HubBluetoothService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void unbindService() {
        unbindService(mServiceConnection);
    }

    /**
     * Runs the write on the main handler; each failure re-posts the same write with no retry
     * limit, stopping only once the activity is finishing.
     */
    public void write(final String hexString) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHubBluetoothService.write(hexString, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Log.i("test", exception.toString() + "--" + hexString + "---发送失败");
                        if (!isFinishing()) {
                            write(hexString);
                        }
                    }

                    @Override
                    public void onInitiatedResult(boolean result) {

                    }
                });
            }
        });
    }

    /**
     * Delays only the first attempt; retries after a failure go through the undelayed write above.
     */
    public void write(final String hexString, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHubBluetoothService.write(hexString, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Log.i("test", exception.toString() + "--" + hexString + "---发送失败");
                        if (!isFinishing()) {
                            write(hexString);
                        }
                    }

                    @Override
                    public void onInitiatedResult(boolean result) {

                    }
                });
            }
        }, delay);
    }
}
