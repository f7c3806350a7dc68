// Stand-in for the massager itself (a device is not rebuilt here). On Robolectric's Bluetooth
// shadows it advertises as "SUNMAS552", takes connections, offers service fff0 with fff5 (write)
// and fff4 (notify), records every command written to it, answers each over fff4 with
// "+NAME: OK" (NAME taken from "AT+NAME=..." or "AT+NAME?"), and drops its connections when
// switched off. Like a massager, it stops advertising while connected.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * accept runs for each connection the app opens. It gives that gatt the fff0 service, wraps the
 * app's own callback, stops advertising, and posts the connection on the main looper. The wrapper
 * records each write and then posts its reply on the main looper, so the reply comes after the
 * app's write callback. A disconnect while the massager is still on makes it advertise again, so a
 * later scan finds it; switchOff sets on to false first, so its disconnections do not.
 */
public class Massager {

    public static final String NAME = "SUNMAS552";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final ScanResult advertisement;
    private boolean on = true;
    private final List<String> commands = new ArrayList<>();
    private final List<BluetoothGatt> gatts = new ArrayList<>();

    public Massager(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.HEALTH)));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertisement = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
    }

    /** Advertises, so that every later scan finds it; Bluetooth must be on. */
    public void putInRange() {
        advertised().add(advertisement);
    }

    /** The commands written to it, in order. */
    public List<String> commands() {
        return commands;
    }

    public void switchOff() {
        on = false;
        for (BluetoothGatt gatt : gatts) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
        gatts.clear();
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && on) {
                    putInRange();
                }
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                String command = new String(characteristic.getValue());
                commands.add(command);
                String reply = "+" + command.substring(3).split("[=?]")[0] + ": OK";
                handler.post(() -> {
                    notify.setValue(reply.getBytes());
                    app.onCharacteristicChanged(gatt, notify);
                });
            }
        });
        gatts.add(gatt);
        advertised().remove(advertisement);
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** The scan results that Robolectric's scanner replays to each new scan. */
    private static Set<ScanResult> advertised() {
        return ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
    }
}
