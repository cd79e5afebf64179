package com.telridex.tjxapp.mvp.model;

import android.bluetooth.BluetoothDevice;

/**
 * 设备(心率带等). rssi, added, bluetoothDevice and createTime are the scan's own state and are
 * not sent. Two devices are equal when their serial numbers are.
 */
public class Device {

    private String deviceId;
    private int deviceType;
    private String serialNumber;
    private String createDate;
    private transient int rssi;
    private transient boolean added;
    private transient BluetoothDevice bluetoothDevice;
    private transient long createTime = System.currentTimeMillis();

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    // 扫描到一次就刷新时间
    public void updateCreateTime() {
        createTime = System.currentTimeMillis();
    }

    /**
     * True when the device has not been seen for 5 s, or at once when force is set.
     */
    public boolean isDelete(boolean force) {
        return force || System.currentTimeMillis() - createTime > 5000;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && serialNumber != null && serialNumber.equals(((Device) o).serialNumber);
    }

    @Override
    public int hashCode() {
        return serialNumber == null ? 0 : serialNumber.hashCode();
    }
}
