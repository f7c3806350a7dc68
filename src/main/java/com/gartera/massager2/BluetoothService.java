/*
 * Drives the massager link from scan to write: scanDevice reports results through the scan
 * callback, connectDevice opens a GATT connection, and a connection joins gattList only once
 * service discovery finds the massager service. gattList is the state every later call works on:
 * notify and sendCmd go to each entry, while ifConnected and removeGatt read and shrink it. The
 * scan callback must be set before scanning or connecting, because those paths call it directly.
 * Connection and discovery events are reposted to the main looper before they touch the list.
 */
package com.gartera.massager2;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.ConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that holds the massager connections. It scans and connects through the app's
 * BleManager, keeps one BluetoothGatt per massager whose services were found, and writes the AT
 * commands to all of them. Every callback runs on the main thread.
 */
public class BluetoothService extends Service {

    private static final String TAG = "BluetoothService";
    /**
     * Passed to BleManager.scan as the scan length; onScanComplete follows when that scan ends.
     */
    private static final long SCAN_TIME = 10000L;

    private final BluetoothBinder binder = new BluetoothBinder();
    /**
     * Handler on the main looper that the connection and discovery callbacks post through, so
     * gattList and connectingGatt change on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds massagers whose discovery succeeded, in connect order; a pending connection is never
     * in here.
     */
    private final List<BluetoothGatt> gattList = new ArrayList<>();
    private BleManager bleManager;
    private Callback scanCallback;
    private ConnectCallback connectCallback;
    private BleCharacterCallback notifyCallback;
    /**
     * Holds the connection started by the latest connectDevice that has not yet been resolved. A
     * disconnect of this GATT before discovery counts as a failed connect, and a second
     * connectDevice replaces it.
     */
    private BluetoothGatt connectingGatt;
    /**
     * Holds the device name of the most recently discovered massager; it is not cleared when that
     * massager leaves.
     */
    private String name;

    public interface Callback {
        void onStartScan();

        void onScanning(ScanResult result);

        void onScanComplete();

        void onConnecting();

        void onConnectFail();

        void onDisConnected();

        void onServicesDiscovered();
    }

    public interface ConnectCallback {
        void onDisConnected(ConnectException e);
    }

    public class BluetoothBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = ((MassagerApp) getApplication()).getBleManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setScanCallback(Callback callback) {
        scanCallback = callback;
    }

    public void setConnectCallback(ConnectCallback callback) {
        connectCallback = callback;
    }

    /**
     * Calls onStartScan first, then forwards each result and the end of the scan to the same
     * callback; cancelScan can stop the scan early.
     */
    public void scanDevice() {
        scanCallback.onStartScan();
        bleManager.scan(SCAN_TIME, new BleManager.ScanCallback() {
            @Override
            public void onScanning(ScanResult result) {
                scanCallback.onScanning(result);
            }

            @Override
            public void onScanFinished() {
                scanCallback.onScanComplete();
            }
        });
    }

    public void cancelScan() {
        bleManager.cancelScan();
    }

    /**
     * Only records the connection here; it joins gattList later in onServicesDiscovered, or ends
     * in connectFailed.
     */
    public void connectDevice(ScanResult result) {
        scanCallback.onConnecting();
        connectingGatt = bleManager.connect(result, gattCallback);
    }

    public List<BluetoothGatt> getGattList() {
        return gattList;
    }

    /**
     * True as soon as any massager has finished discovery.
     */
    public boolean ifConnected() {
        return !gattList.isEmpty();
    }

    public String getName() {
        return name;
    }

    public void removeGatt(BluetoothGatt gatt) {
        gattList.remove(gatt);
        // Closes the GATT even when it was not in the list.
        bleManager.close(gatt);
    }

    public void removeGatt(String address) {
        // Iterates over a copy because removeGatt removes from gattList; every GATT with that
        // address is closed.
        for (BluetoothGatt gatt : new ArrayList<>(gattList)) {
            if (TextUtils.equals(gatt.getDevice().getAddress(), address)) {
                removeGatt(gatt);
            }
        }
    }

    public void closeConnect() {
        for (BluetoothGatt gatt : new ArrayList<>(gattList)) {
            removeGatt(gatt);
        }
    }

    /**
     * Turns on notifications of the characteristic on every connected massager; each change goes
     * to the callback.
     */
    public void notify(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        // One callback serves all massagers, so a later notify call replaces it for every device.
        // Only GATTs in the list at this moment get notifications turned on; a failure on one is
        // reported with its address, and the loop goes on to the rest.
        notifyCallback = callback;
        for (BluetoothGatt gatt : gattList) {
            if (!bleManager.notify(gatt, serviceUuid, characteristicUuid)) {
                callback.onFailure(new BleException("notify failed on " + gatt.getDevice().getAddress()));
            }
        }
    }

    public void sendCmd(String cmd) {
        for (BluetoothGatt gatt : gattList) {
            // Writes the command's bytes in the platform default charset to each massager; a
            // failed write is only logged, so the caller never learns of it.
            if (!bleManager.write(gatt, Constants.UUID_SERVICE, Constants.UUID_WRITE, cmd.getBytes())) {
                Log.e(TAG, "sendCmd failed: " + cmd);
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery must finish before the GATT can join gattList; see
                    // onServicesDiscovered.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // remove returns true only for a massager that had completed discovery, so
                    // only those raise the disconnect callbacks; the ConnectException carries the
                    // GATT status.
                    if (gattList.remove(gatt)) {
                        if (scanCallback != null) {
                            scanCallback.onDisConnected();
                        }
                        if (connectCallback != null) {
                            connectCallback.onDisConnected(new ConnectException(gatt, status));
                        }
                    } else if (gatt == connectingGatt) {
                        // A disconnect before discovery, such as status 133 right after
                        // connectDevice, is a failed connect.
                        connectFailed(gatt);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                // Requires both a successful discovery and the massager service; a device without
                // that service is closed as a failed connect.
                if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(UUID.fromString(Constants.UUID_SERVICE)) != null) {
                    connectingGatt = null;
                    gattList.add(gatt);
                    name = gatt.getDevice().getName();
                    scanCallback.onServicesDiscovered();
                } else {
                    connectFailed(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (notifyCallback != null) {
                notifyCallback.onSuccess(characteristic);
            }
        }
    };

    /**
     * Clears the pending connection before closing it, so a later disconnect for the same GATT no
     * longer matches connectingGatt and is ignored.
     */
    private void connectFailed(BluetoothGatt gatt) {
        connectingGatt = null;
        bleManager.close(gatt);
        scanCallback.onConnectFail();
    }
}
