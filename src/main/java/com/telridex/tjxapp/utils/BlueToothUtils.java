/*
 * Decodes packets from heart-rate devices and switches GATT notifications. Each packet is turned
 * into an uppercase hex string. getCoreData then picks out the last length-prefixed block, and
 * getHeartRate and getBattery each read one byte at a fixed place in that block.
 */
package com.telridex.tjxapp.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

public class BlueToothUtils {

    /**
     * Takes the part between the first and second "-" and removes spaces. If StringUtils.isNumber
     * accepts the result, it is returned as a plain integer, so "HR- 0042" gives "42". No "-",
     * null or a non-number gives "".
     */
    public static String getBlueToothName(String scanResultStr) {
        if (scanResultStr != null) {
            scanResultStr = scanResultStr.trim();
            if (scanResultStr.contains("-")) {
                // -1 keeps the empty part after a trailing "-", which is no number
                String dataStr = scanResultStr.split("-", -1)[1].replace(" ", "");
                if (StringUtils.isNumber(dataStr)) return String.valueOf(Integer.parseInt(dataStr));
            }
        }
        return "";
    }

    /**
     * Reads the block's seventh byte (hex characters 12 and 13) as an unsigned value; a short
     * packet or block gives 0.
     */
    public static int getHeartRate(byte[] resultByte) {
        if (resultByte == null || resultByte.length < 14) return 0;
        String dataStr = getCoreData(resultByte);
        if (dataStr.length() < 14) return 0;
        return Integer.parseInt(dataStr.substring(12, 14), 16);
    }

    /**
     * Writes two uppercase digits per byte. The & 0xFF makes negative bytes read as unsigned, so
     * {0x0A, -1} gives "0AFF". Null or empty input gives null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the block's fifth byte (hex characters 8 and 9). Null input or a short block gives 0.
     */
    public static int getBattery(byte[] resultByte) {
        String dataStr = getCoreData(resultByte);
        if (dataStr.length() < 10) return 0;
        return Integer.parseInt(dataStr.substring(8, 10), 16);
    }

    /**
     * Walks the length-prefixed blocks of the packet and returns the last non-empty one.
     */
    public static String getCoreData(byte[] resultByte) {
        String dataStr = bytesToHexString(resultByte);
        if (dataStr == null) return "";
        // Each block is a length byte followed by that many bytes, and a zero length ends the
        // walk. For example, 02 AA BB 03 11 22 33 00 moves offset from 0 to 6 to 14, stops on 00
        // and returns "112233". A block running past the end stops the walk and keeps the previous
        // block; a leading zero gives "".
        int offset = 0, length = 0, lastLength = 0;
        do {
            if (offset + 2 > dataStr.length()) break;
            length = Integer.parseInt(dataStr.substring(offset, offset + 2), 16);
            if (length != 0) {
                int next = offset + (length + 1) * 2;
                if (next > dataStr.length()) break;
                offset = next;
                lastLength = length;
            }
        } while (length > 0);
        return dataStr.substring(offset - lastLength * 2, offset);
    }

    /**
     * First turns on local notification delivery, then writes the enable or disable value into
     * every descriptor of the characteristic. If that first call fails, no descriptor is written.
     */
    public static void setEnableNotification(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean success = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (success) {
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            if (descriptors == null || descriptors.isEmpty()) return;

            for (BluetoothGattDescriptor descriptor : descriptors) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }
}
