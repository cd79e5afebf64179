// Stands in for FastBle 1.2.x's scan result (com.clj.fastble).
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** Equal when of the same device address, so a new sighting of a device replaces its old one. */
public class ScanResult {

    private final BluetoothDevice device;
    private final int rssi;

    public ScanResult(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScanResult && device.getAddress().equals(((ScanResult) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
