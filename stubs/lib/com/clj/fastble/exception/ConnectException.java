// Stand-in for FastBle's ConnectException (com.clj.fastble is served by no registry here): a
// connection that ended, with its BluetoothGatt and the status Android gave.
package com.clj.fastble.exception;

import android.bluetooth.BluetoothGatt;

public class ConnectException extends BleException {

    private final BluetoothGatt bluetoothGatt;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        super("connection lost, gatt status " + gattStatus);
        this.bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }
}
