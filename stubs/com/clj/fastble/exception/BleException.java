// Stands in for FastBle 1.2.x's exception (com.clj.fastble).
package com.clj.fastble.exception;

import java.io.Serializable;

/** A failed connection, GATT operation or call, with a code (a GATT status where there is one) and a description. */
public abstract class BleException implements Serializable {

    private final int code;
    private final String description;

    protected BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", description='" + description + "'}";
    }

    /** The link failed or dropped, or a GATT operation ended with a status other than GATT_SUCCESS. */
    public static class GattException extends BleException {
        public GattException(int status, String description) {
            super(status, description);
        }
    }

    /** The call could not start (no link, no such characteristic, or the stack refused it). */
    public static class OtherException extends BleException {
        public OtherException(String description) {
            super(-1, description);
        }
    }
}
