/*
 * Drives the device search and connection screens end to end. Each test turns Bluetooth on with
 * the massager in range, opens the search screen from Home, taps rows and advances time with pass.
 * It then checks the listed rows, the toasts, the connection state of the bound service and the
 * visible page. Extra devices are added as scan results through advertise, and a GATT callback is
 * driven directly to make a connect fail.
 */
package com.gartera.massager2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartera.massager2.activities.SearchDevicesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends Host {

    /**
     * Makes a remote device with the given name and adds it to the default LE scanner as a result
     * with RSSI -60, so the next scan reports it; the device is returned so a test can read its
     * GATTs.
     */
    private BluetoothDevice advertise(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ReflectionHelpers.ClassParameter.from(int.class, 0)));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    private SearchDevicesActivity search(MainActivity main) {
        main.findViewById(R.id.btn_addDevice).performClick();
        return next(SearchDevicesActivity.class);
    }

    /**
     * Finds the row by its MAC text and fails the test when no visible row has that address.
     */
    private static View row(SearchDevicesActivity search, String address) {
        RecyclerView list = search.findViewById(R.id.rcv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.text_device_mac)).getText().toString().equals(address)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(address + " is not listed");
    }

    /**
     * Renders each row as name, MAC and status separated by spaces, with a newline after the
     * status; an unconnected row ends with a space before the newline because its status is empty.
     */
    private static String rows(SearchDevicesActivity search) {
        RecyclerView list = search.findViewById(R.id.rcv);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.text_device_name, R.id.text_device_mac, R.id.text_status}) {
                out.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == R.id.text_status ? "\n" : " ");
            }
        }
        return out.toString();
    }

    @Test
    public void findsConnectsAndShowsTreatment() throws Exception {
        MainActivity main = connect();
        assertTrue(screen(main).startsWith("Page: Treatment"));
        assertTrue(main.getBluetoothService().ifConnected());
        tap(main, R.id.navigation_0);
        assertTrue(screen(main).contains("[ic_bluetooth_connected_grey_300_24dp]"));
        // opened holds the controllers in launch order, so index 1 is the search screen, which
        // must have closed itself after connecting.
        assertTrue(((SearchDevicesActivity) opened.get(1).get()).isFinishing());
    }

    @Test
    public void scansOnceLocationIsGranted() throws Exception {
        switchOn();
        // Location starts out denied, so the search screen has to ask for it and shows no rows
        // until it is granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchDevicesActivity search = search(launch());
        assertEquals("", rows(search));
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Feeds the grant back through the activity's own result hook, as the system would after
        // the dialog.
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pass(100);
        assertEquals("Eliking552 00:11:22:33:44:55 \n", rows(search));
    }

    @Test
    public void listsMassagersOnlyRescansAndClosesOnBack() throws Exception {
        switchOn();
        // Only one of these two extra devices should be listed, so a row count of 2 shows the
        // other was filtered out.
        advertise("00:00:00:00:00:02", "Phone");
        advertise("00:00:00:00:00:03", "DomasG-7");
        SearchDevicesActivity search = search(launch());
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.rcv)).getChildCount());
        assertTrue(rows(search).contains("Eliking552 00:11:22:33:44:55 \n"));
        assertTrue(rows(search).contains("Eliking552 00:00:00:00:00:03 \n"));
        View progress = search.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 10000 ms is the service's SCAN_TIME, after which the progress indicator hides.
        pass(10000);
        assertEquals(View.GONE, progress.getVisibility());
        tap(search, R.id.btn_refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A rescan of the same devices still gives two rows, so results are not listed twice.
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.rcv)).getChildCount());
        arrow(search);
        assertTrue(search.isFinishing());
    }

    @Test
    public void connectedRowComesFirstAndATapDisconnectsIt() throws Exception {
        MainActivity main = connect();
        advertise("00:00:00:00:00:03", "DomasG-7");
        SearchDevicesActivity search = search(main);
        // The connected massager's row comes first with status connected, ahead of the other
        // device the scan found.
        assertEquals("Eliking552 00:11:22:33:44:55 connected\nEliking552 00:00:00:00:00:03 \n", rows(search));
        ((RecyclerView) search.findViewById(R.id.rcv)).getChildAt(0).performClick();
        // Tapping the connected row closes its GATT, so the service reports no connection and the
        // row loses its status.
        pass(100);
        assertFalse(main.getBluetoothService().ifConnected());
        assertFalse(rows(search).contains("connected"));
        assertTrue(rows(search).contains("Eliking552 00:11:22:33:44:55 \n"));
    }

    @Test
    public void limitAndFailedConnectToast() throws Exception {
        switchOn();
        BluetoothDevice silent = advertise("00:00:00:00:00:03", "DomasG-7");
        SearchDevicesActivity search = search(launch());
        int limit = Constants.MaxDeviceCount;
        // The limit is a shared static, so it is zeroed only around the tap and restored before
        // time passes; this works only because the check runs inside performClick.
        Constants.MaxDeviceCount = 0;
        row(search, "00:00:00:00:00:03").performClick();
        Constants.MaxDeviceCount = limit;
        pass(100);
        assertEquals("Please cancel the connection of a device first", ShadowToast.getTextOfLatestToast());
        // No GATT exists for the device, so the limit stopped the connect before it began.
        assertTrue(shadowOf(silent).getBluetoothGatts().isEmpty());
        row(search, "00:00:00:00:00:03").performClick();
        pass(100);
        BluetoothGatt gatt = shadowOf(silent).getBluetoothGatts().get(0);
        // Status 133 with DISCONNECTED before discovery takes the failed-connect path of
        // BluetoothService, which shows the toast while the search screen stays open.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        pass(100);
        assertEquals("Connect Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    @Test
    public void lostDeviceShowsHome() throws Exception {
        MainActivity main = connect();
        // Switching the massager off drops the link from the device's side.
        massager.switchOff();
        pass(100);
        assertEquals("disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getBluetoothService().ifConnected());
        // The app falls back to Home and shows the grey Bluetooth icon, not the connected one.
        assertTrue(screen(main).startsWith("Page: Home\n  [ic_bluetooth_grey_700_24dp]"));
    }

    @Test
    public void deviceRepliesReachEveryListener() throws Exception {
        MainActivity main = connect();
        List<String> replies = new ArrayList<>();
        // The listener is registered on the main screen rather than on a page, yet it still gets
        // each reply.
        main.registerNotifyListener(replies::add);
        tap(main, R.id.navigation_2);
        main.findViewById(R.id.btn_start).performClick();
        pass(200);
        // One press of start yields four replies, in the order the commands were sent.
        assertEquals("[+CMODE: OK, +CDCLK: OK, +CSTR: OK, +QPOWS: OK]", replies.toString());
    }
}
