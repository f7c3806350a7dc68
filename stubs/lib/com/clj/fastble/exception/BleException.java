// Stand-in for FastBle's BleException (com.clj.fastble is served by no registry here): a failed
// Bluetooth LE operation and its description.
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
