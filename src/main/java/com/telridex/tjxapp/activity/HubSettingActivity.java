/*
 * Guides the user through configuring a hub over Bluetooth LE, showing a sequence of fragments in
 * R.id.fragment. Binding HubBluetoothService comes first. Only after onServiceConnected supplies
 * the service and its BleManager is ScanFragment shown, so fragments that call getBleManager or
 * getHubBluetoothService find them set. connect opens a link to a scanned device, subscribes to
 * notifications and asks for a password; the reply packet decides whether SettingFragment follows.
 * toSocket and toSuccess push the later steps, and all writes are posted on a main-looper handler
 * and resent when they fail.
 */
package com.telridex.tjxapp.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.dialog.HubPasswordDialog;
import com.telridex.tjxapp.fragment.hub.ConfigurationSuccessFragment;
import com.telridex.tjxapp.fragment.hub.HubSocketFragment;
import com.telridex.tjxapp.fragment.hub.ScanFragment;
import com.telridex.tjxapp.fragment.hub.SettingFragment;
import com.telridex.tjxapp.service.HubBluetoothService;
import com.telridex.tjxapp.utils.DataUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.TitleBar;

import java.util.List;

public class HubSettingActivity extends BaseActivity {

    /**
     * Bound to the main looper, so every delayed write runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TitleBar titleBar;
    private BleManager mBleManager;
    private HubBluetoothService mHubBluetoothService;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The BleManager is taken from the bound service and exposed to the fragments through
            // getBleManager.
            mHubBluetoothService = ((HubBluetoothService.BluetoothBinder) service).getService();
            mBleManager = mHubBluetoothService.getBleManager();

            // ScanFragment becomes the first back stack entry, and onBackPressed counts entries
            // from it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new ScanFragment())
                    .addToBackStack(ScanFragment.class.getSimpleName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHubBluetoothService = null;
        }
    };

    private HubBluetoothService.BleNotificationCallBack mBleNotificationCallBack =
            new HubBluetoothService.BleNotificationCallBack() {
                @Override
                public void onSuccess(String data) {
                    // The notification is read as a hex string at fixed character offsets: indices
                    // 6–7 hold the command, 10–11 the serial number, and the data area runs from
                    // index 20 up to the last two characters. The string is therefore expected to
                    // be at least 22 characters long.
                    String cmd = data.substring(6, 8);//指令
                    String serial = data.substring(10, 12);// 流水号
                    String dataReply = data.substring(20, data.length() - 2);// 数据区
                    if ("fd".equals(cmd)) {// 回复信息
                        dismissDialog();
                        // When DataUtils.isACK says the packet wants an acknowledgement, a reply
                        // built from its command and serial is sent back.
                        if (DataUtils.isACK(data)) {
                            write(DataUtils.getReplyPacket(cmd, serial));
                        }
                        // A data area of exactly "01" counts as a successful login and moves on to
                        // SettingFragment. Any other value shows the failure toast and leaves the
                        // current fragment in place.
                        if ("01".equals(dataReply)) {
                            toast("登录成功");
                            dismissDialog();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment, new SettingFragment())
                                    .addToBackStack(SettingFragment.class.getSimpleName())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .commitAllowingStateLoss();
                        } else {
                            toast("登录失败");
                        }
                        // The callback unregisters itself after the first "fd" packet, whether the
                        // login succeeded or not, so another attempt needs a new notify
                        // registration.
                        mHubBluetoothService.removeNotifyCallBack(this);
                    }
                }

                @Override
                public void onFail() {

                }
            };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titlebar);
        bindService();

    }

    @Override
    protected void initListeners() {
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hub_setting;
    }

    @Override
    protected void onDestroy() {
        // The connection is closed before unbinding, while mHubBluetoothService is still set (if
        // it was ever bound).
        if (mHubBluetoothService != null) mHubBluetoothService.closeConnect();
        unbindService();
        super.onDestroy();
    }

    /**
     * Returns null until onServiceConnected has run.
     */
    public BleManager getBleManager() {
        return mBleManager;
    }

    public void connect(ScanResult scanResult) {
        // An existing link is closed and its notifications stopped before a new device is
        // connected.
        if (mBleManager.isConnected()) {
            mBleManager.closeBluetoothGatt();
            mHubBluetoothService.stopNotify();
        }
        // The progress dialog stays up until the connect-error, disconnect or service-discovery
        // callback dismisses it.
        showProgressDialog();
        mBleManager.connectDevice(scanResult, true, new BleGattCallback() {
            @Override
            public void onConnectError(final BleException exception) {
                // BLE callbacks may arrive off the main thread, so the toast and the dialog work
                // are posted onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast("连接错误:" + exception.getDescription());
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onDisConnected(BluetoothGatt gatt, int status, BleException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Notifications are subscribed before the password is sent, so the login
                        // reply can reach mBleNotificationCallBack.
                        mHubBluetoothService.notify(mBleNotificationCallBack);
                        dismissDialog();
                        new HubPasswordDialog(mContext, new HubPasswordDialog.OnConfirmCallBack() {
                            @Override
                            public void onCallBack(String password) {
                                // The password text is converted to a hex string and wrapped in a
                                // transport packet with the fixed arguments "01" and "08". A
                                // progress dialog then waits until the "fd" reply dismisses it.
                                write(DataUtils.getTransportPacket("01", "08", DataUtils.str2HexStr(password)));
                                showProgressDialog("");
                            }
                        }).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        LogUtils.i(getSupportFragmentManager().getBackStackEntryCount() + "--");
        // The fragment is popped only when the back stack holds 2 or 3 entries. With 1 entry (just
        // ScanFragment), or with 4 or more, the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1 && getSupportFragmentManager().getBackStackEntryCount() < 4) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    private void bindService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the rest of the screen waits
        // for onServiceConnected.
        bindService(new Intent(this, HubBluetoothService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        unbindService(mServiceConnection);
        // The service is stopped as well as unbound, so it ends even if it had also been started.
        stopService(new Intent(mContext, HubBluetoothService.class));
    }

    // 发送失败时重新发送
    public void write(final String hexData) {
        // Each single write runs 10 ms later on the main handler. On failure it calls itself again
        // with the same data, so a failing packet is resent about every 10 ms until the activity
        // is finishing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHubBluetoothService.write(hexData, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Log.i("test", exception.toString() + "--" + hexData + "---发送失败");
                        if (!isFinishing()) {
                            write(hexData);
                        }
                    }

                    @Override
                    public void onInitiatedResult(boolean result) {

                    }
                });
            }
        }, 10);
    }

    // 每个包间隔 100ms 发送
    public void write(final List<String> hexDatas) {
        // Packet i is scheduled at i × 100 ms, so three packets go out at 0, 100 and 200 ms. A
        // failed packet is resent through the single write 10 ms after its failure, outside this
        // schedule.
        for (int i = 0; i < hexDatas.size(); i++) {
            final String hexData = hexDatas.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHubBluetoothService.write(hexData, new BleCharacterCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            Log.i("test", exception.toString() + "--" + hexData + "---发送失败");
                            if (!isFinishing()) {
                                write(hexData);
                            }
                        }

                        @Override
                        public void onInitiatedResult(boolean result) {

                        }
                    });
                }
            }, i * 100);
        }
    }

    public HubBluetoothService getHubBluetoothService() {
        return mHubBluetoothService;
    }

    /**
     * Set by toSocket before HubSocketFragment is shown, and read back through
     * getBroadcastAddress.
     */
    private String mBroadcastAddress;

    public void toSocket(String broadcastAddress) {
        mBroadcastAddress = broadcastAddress;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, new HubSocketFragment())
                .addToBackStack(HubSocketFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    public String getBroadcastAddress() {
        return mBroadcastAddress;
    }

    public void toSuccess() {
        // Pushes ConfigurationSuccessFragment as a new back stack entry, which raises the count
        // that onBackPressed checks.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, new ConfigurationSuccessFragment())
                .addToBackStack(ConfigurationSuccessFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

}
