// Stands in for FastBle 1.2.x's characteristic callback (com.clj.fastble).
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

/** onInitiatedResult tells whether the call started; then onSuccess per notification or write, or onFailure. */
public abstract class BleCharacterCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);

    public abstract void onInitiatedResult(boolean result);
}
