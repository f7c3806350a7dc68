// Stand-in for FastBle's BleLog (com.clj.fastble is served by no registry here): the switch that
// the app turns on and the logging that BleManager does through it.
package com.clj.fastble.utils;

import android.util.Log;

public class BleLog {

    public static boolean isPrint = false;

    public static void i(String msg) {
        if (isPrint) {
            Log.i("FastBle", msg);
        }
    }
}
