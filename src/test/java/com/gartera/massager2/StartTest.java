/*
 * Checks how MainActivity starts against the Bluetooth adapter. With Bluetooth switched on, it
 * builds four page views, the history store, the Rx BLE client and the date picker theme.
 * answerEnableRequest launches without switchOn, expects the activity to ask for
 * ACTION_REQUEST_ENABLE, and answers with the given result code. Refusing or having no adapter
 * finishes the activity with a toast, while allowing keeps it open.
 */
package com.gartera.massager2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Host {

    private MainActivity answerEnableRequest(int answer) throws Exception {
        MainActivity main = launch();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, answer, new Intent());
        pass(600);
        return main;
    }

    @Test
    public void startsWithFourPagesAndTheHistoryTable() throws Exception {
        switchOn();
        MainActivity main = launch();
        // Only fragments whose view exists are counted, so all four pages must be built at launch,
        // not just the one shown.
        assertEquals(4, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).count());
        assertTrue(screen(main).startsWith("Page: Home"));
        assertNotNull(main.getBluetoothService());
        assertEquals(0, MassagerApp.getHistoryDao(main).count());
        assertNotNull(MassagerApp.getRxBleClient(main));
        // The shared date picker theme already carries the app's primary colour as its background
        // after launch.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), DPTManager.getInstance().getTheme().colorBG());
    }

    @Test
    public void refusingBluetoothCloses() throws Exception {
        MainActivity main = answerEnableRequest(Activity.RESULT_CANCELED);
        assertEquals("Turn on Bluetooth failure. Eliking needs to open Bluetooth to work", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void allowingBluetoothSaysSo() throws Exception {
        MainActivity main = answerEnableRequest(Activity.RESULT_OK);
        assertEquals(main.getString(R.string.bluetooth_enable), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noAdapterCloses() throws Exception {
        // With Bluetooth unsupported, Robolectric's default adapter is null, so launch meets no
        // adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = launch();
        assertEquals("Device not support bluetooth", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
