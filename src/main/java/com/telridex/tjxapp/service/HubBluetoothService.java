/*
 * Bound service that holds the BLE link to a hub through fastble's BleManager, which is created in
 * onCreate and closed in onDestroy. Clients bind, get the service from BluetoothBinder, register a
 * BleNotificationCallBack with notify(), and send hex-string frames with write(). Each notified
 * value is hex-encoded and dispatched on the main thread to the registered callbacks. A notify
 * failure clears mNotifying, so the next notify() call enables notifications again.
 */
package com.telridex.tjxapp.service;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that owns the BLE link to a hub (fastble BleManager). Frames are written as hex
 * strings; each notified frame is handed, as a hex string, to every registered callback on the main
 * thread.
 */
public class HubBluetoothService extends Service {
    /** The hub's transparent serial channel: one service, one characteristic for notify and write. */
    private static final String UUID_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String UUID_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";

    private final BluetoothBinder mBinder = new BluetoothBinder();
    /**
     * Main-looper handler, so callbacks run on the main thread whatever thread fastble reports on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BleNotificationCallBack> mCallBacks = new ArrayList<>();
    private BleManager mBleManager;
    /**
     * True while notifications are taken to be on. It is set from BleManager.notify's return and
     * cleared by a failure, stopNotify or closeConnect.
     */
    private boolean mNotifying;

    private final BleCharacterCallback mNotifyCallback = new BleCharacterCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
            // Encoded before posting, so the posted Runnable holds a String rather than the
            // characteristic, whose value may change with the next notification.
            final String data = String.valueOf(HexUtil.encodeHex(characteristic.getValue()));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A copy: callbacks swap themselves for others while handling a frame.
                    for (BleNotificationCallBack callBack : new ArrayList<>(mCallBacks)) {
                        callBack.onSuccess(data);
                    }
                }
            });
        }

        @Override
        public void onFailure(BleException exception) {
            LogUtils.i("hub notify failed: " + exception);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the callbacks run, so a callback that calls notify() again
                    // turns notifications back on.
                    mNotifying = false;
                    for (BleNotificationCallBack callBack : new ArrayList<>(mCallBacks)) {
                        callBack.onFail();
                    }
                }
            });
        }

        @Override
        public void onInitiatedResult(boolean result) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mBleManager = new BleManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        closeConnect();
        super.onDestroy();
    }

    public BleManager getBleManager() {
        return mBleManager;
    }

    /**
     * Registers the callback; notifications are switched on for the link when none are on yet.
     */
    public void notify(BleNotificationCallBack callBack) {
        boolean first = mCallBacks.isEmpty();
        if (!mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
        // Notifications are re-enabled when the list was empty or an earlier attempt failed. A
        // second callback added while notifications are on only joins the list.
        if (first || !mNotifying) {
            mNotifying = mBleManager.notify(UUID_SERVICE, UUID_CHARACTERISTIC, mNotifyCallback);
        }
    }

    /**
     * Notifications stay on after the last callback leaves; only stopNotify or closeConnect turns
     * them off.
     */
    public void removeNotifyCallBack(BleNotificationCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    public void stopNotify() {
        mNotifying = false;
        mBleManager.stopNotify(UUID_SERVICE, UUID_CHARACTERISTIC);
    }

    public void write(String data, BleCharacterCallback callback) {
        // data must be hex text, which is decoded to bytes here. The write's outcome arrives on
        // the caller's callback, not on the notify callbacks.
        mBleManager.writeDevice(UUID_SERVICE, UUID_CHARACTERISTIC, HexUtil.hexStringToBytes(data), callback);
    }

    public void closeConnect() {
        mNotifying = false;
        mBleManager.closeBluetoothGatt();
    }

    public class BluetoothBinder extends Binder {
        public HubBluetoothService getService() {
            return HubBluetoothService.this;
        }
    }

    public interface BleNotificationCallBack {
        void onSuccess(String data);

        void onFail();
    }
}
