// Stands in for FastBle 1.2.x's connection callback (com.clj.fastble), on Android's own Bluetooth LE API.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.clj.fastble.exception.BleException;

/** BleManager calls these from its own GATT callback; onServicesDiscovered is passed on as well. */
public abstract class BleGattCallback extends BluetoothGattCallback {

    public abstract void onConnectError(BleException exception);

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    public abstract void onDisConnected(BluetoothGatt gatt, int status, BleException exception);
}
