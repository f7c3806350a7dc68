// Stand-in for FastBle's BleCharacterCallback (com.clj.fastble is served by no registry here):
// receives the changes of a characteristic whose notifications are on, or why they failed.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

public interface BleCharacterCallback {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
