// Stand-in for FastBle's ScanResult (com.clj.fastble is served by no registry here): a device
// found by a scan, or one that is already connected.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class ScanResult {

    private final BluetoothDevice device;

    public ScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
