// Stands in for FastBle 1.2.x's scan callback (com.clj.fastble).
package com.clj.fastble.scan;

import com.clj.fastble.data.ScanResult;

/** onScanning per sighting; after timeoutMillis the scan stops and onScanComplete gets one result per device. */
public abstract class ListScanCallback {

    private final long timeoutMillis;

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public abstract void onScanning(ScanResult result);

    public abstract void onScanComplete(ScanResult[] results);
}
