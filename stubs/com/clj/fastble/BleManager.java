// Stands in for FastBle 1.2.x's BleManager (com.clj.fastble): scan, connect, notify and write on Android's own Bluetooth LE API.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One scan and one GATT link at a time. Scan callbacks come on the main thread; GATT and characteristic
 * callbacks on the thread the platform uses for them (a binder thread on a device).
 */
public class BleManager {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private Runnable scanTimeout;
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;
    private volatile Link link;
    // keyed by characteristic UUID
    private final Map<UUID, BleCharacterCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private final Map<UUID, BleCharacterCallback> writeCallbacks = new ConcurrentHashMap<>();

    public BleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts an LE scan that ends after the callback's timeout; false when Bluetooth is off or missing. */
    public boolean scanDevice(final ListScanCallback callback) {
        cancelScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) return false;
        final List<ScanResult> results = new ArrayList<>();
        final Runnable end = scanTimeout = new Runnable() {
            @Override
            public void run() {
                cancelScan();
                callback.onScanComplete(results.toArray(new ScanResult[0]));
            }
        };
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult r) {
                ScanResult result = new ScanResult(r.getDevice(), r.getRssi());
                int i = results.indexOf(result);
                if (i < 0) results.add(result); else results.set(i, result);
                callback.onScanning(result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.removeCallbacks(end);
                handler.post(end);
            }
        };
        scanner.startScan(scanCallback);
        handler.postDelayed(end, callback.getTimeoutMillis());
        return true;
    }

    public void cancelScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // the scanner refuses calls while Bluetooth is off; a scan ends with it anyway
        if (scanCallback != null && adapter != null && adapter.isEnabled()) scanner.stopScan(scanCallback);
        handler.removeCallbacks(scanTimeout);
        scanCallback = null;
    }

    /** Closes any earlier link, then connects; services are discovered once connected. */
    public BluetoothGatt connectDevice(ScanResult scanResult, boolean autoConnect, BleGattCallback callback) {
        closeBluetoothGatt();
        Link l = link = new Link(callback);
        BluetoothGatt g = scanResult.getDevice().connectGatt(context, autoConnect, l);
        if (l == link) gatt = g;
        return g;
    }

    public boolean isConnected() {
        return connected;
    }

    public void closeBluetoothGatt() {
        BluetoothGatt g = gatt;
        gatt = null;
        link = null;
        connected = false;
        notifyCallbacks.clear();
        writeCallbacks.clear();
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** Turns on notification (or indication) and routes each change to the callback's onSuccess. */
    public boolean notify(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, characteristicUuid);
        BluetoothGatt g = gatt;
        boolean ok = c != null && g.setCharacteristicNotification(c, true);
        if (ok) {
            notifyCallbacks.put(c.getUuid(), callback);
            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
            if (d != null) {
                d.setValue((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                ok = g.writeDescriptor(d);
            }
            if (!ok) notifyCallbacks.remove(c.getUuid(), callback);
        }
        return initiated(ok, callback, "notify");
    }

    public boolean stopNotify(String serviceUuid, String characteristicUuid) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, characteristicUuid);
        if (c == null) return false;
        notifyCallbacks.remove(c.getUuid());
        BluetoothGattDescriptor d = c.getDescriptor(CCCD);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
        return gatt.setCharacteristicNotification(c, false);
    }

    /** Writes the bytes; the outcome comes to onSuccess or onFailure from onCharacteristicWrite. */
    public boolean writeDevice(String serviceUuid, String characteristicUuid, byte[] data, BleCharacterCallback callback) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, characteristicUuid);
        boolean ok = false;
        if (c != null) {
            // registered first: the stack may answer before writeCharacteristic returns
            BleCharacterCallback earlier = writeCallbacks.put(c.getUuid(), callback);
            c.setValue(data);
            ok = gatt.writeCharacteristic(c);
            if (!ok && earlier != null) writeCallbacks.put(c.getUuid(), earlier);
            else if (!ok) writeCallbacks.remove(c.getUuid(), callback);
        }
        return initiated(ok, callback, "write");
    }

    private boolean initiated(boolean ok, BleCharacterCallback callback, String what) {
        callback.onInitiatedResult(ok);
        if (!ok) callback.onFailure(new BleException.OtherException(what + " not started"));
        return ok;
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGatt g = gatt;
        BluetoothGattService s = g == null || !connected ? null : g.getService(UUID.fromString(serviceUuid));
        return s == null ? null : s.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** The GATT callback of one connectDevice; silent once closeBluetoothGatt or a new connectDevice replaced it. */
    private class Link extends BluetoothGattCallback {
        private final BleGattCallback callback;

        Link(BleGattCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (this != link) return;
            gatt = g;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                callback.onConnectSuccess(g, status);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean was = connected;
                connected = false;
                if (was) {
                    callback.onDisConnected(g, status, new BleException.GattException(status, "连接断开"));
                } else {
                    callback.onConnectError(new BleException.GattException(status, "连接失败"));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (this == link) callback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            BleCharacterCallback cb = notifyCallbacks.get(c.getUuid());
            if (this == link && cb != null) cb.onSuccess(c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            BleCharacterCallback cb = notifyCallbacks.get(d.getCharacteristic().getUuid());
            if (this == link && cb != null && status != BluetoothGatt.GATT_SUCCESS) {
                notifyCallbacks.remove(d.getCharacteristic().getUuid());
                cb.onFailure(new BleException.GattException(status, "notify failed"));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            BleCharacterCallback cb = this == link ? writeCallbacks.remove(c.getUuid()) : null;
            if (cb == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cb.onSuccess(c);
            } else {
                cb.onFailure(new BleException.GattException(status, "write failed"));
            }
        }
    }
}
