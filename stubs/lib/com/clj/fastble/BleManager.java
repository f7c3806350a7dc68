// Stand-in for FastBle's BleManager (com.clj.fastble is served by no registry here): does the
// Bluetooth LE work that BluetoothService asks of it (scan, connect, notifications, writes, close)
// through android.bluetooth. Scan results and the end of a scan arrive on the main thread.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.ScanResult;
import com.clj.fastble.utils.BleLog;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Only one scan runs at a time: scan first cancels any scan in progress, and the timeout and a
 * scan failure both end it through stopScan, which calls onScanFinished. A result that was posted
 * before a cancel is dropped, because leScanCallback no longer matches its callback. notify and
 * write return false when the gatt lacks the service or characteristic. notify still returns true
 * when the characteristic has no client-config descriptor, without writing one.
 */
public class BleManager {

    /**
     * Each device is reported once a scan; onScanFinished ends every scan, cancelled or timed out.
     */
    public interface ScanCallback {
        void onScanning(ScanResult result);

        void onScanFinished();
    }

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopScan = this::cancelScan;
    private android.bluetooth.le.ScanCallback leScanCallback;
    private ScanCallback scanCallback;

    public BleManager(Context context) {
        this.context = context;
    }

    public boolean scan(long timeMillis, ScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            callback.onScanFinished();
            return false;
        }
        Set<String> found = new HashSet<>();
        scanCallback = callback;
        leScanCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                BluetoothDevice device = result.getDevice();
                handler.post(() -> {
                    if (leScanCallback == this && found.add(device.getAddress())) {
                        BleLog.i("found " + device.getAddress());
                        callback.onScanning(new ScanResult(device));
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                BleLog.i("scan failed: " + errorCode);
                handler.post(stopScan);
            }
        };
        scanner.startScan(leScanCallback);
        handler.postDelayed(stopScan, timeMillis);
        return true;
    }

    public void cancelScan() {
        handler.removeCallbacks(stopScan);
        if (leScanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        leScanCallback = null;
        ScanCallback callback = scanCallback;
        scanCallback = null;
        callback.onScanFinished();
    }

    public BluetoothGatt connect(ScanResult result, BluetoothGattCallback callback) {
        BleLog.i("connect " + result.getDevice().getAddress());
        return result.getDevice().connectGatt(context, false, callback);
    }

    public boolean notify(BluetoothGatt gatt, String serviceUuid, String characteristicUuid) {
        BluetoothGattCharacteristic characteristic = characteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    public boolean write(BluetoothGatt gatt, String serviceUuid, String characteristicUuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = characteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        BleLog.i("write " + new String(data) + " to " + gatt.getDevice().getAddress());
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    public void close(BluetoothGatt gatt) {
        gatt.disconnect();
        gatt.close();
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }
}
