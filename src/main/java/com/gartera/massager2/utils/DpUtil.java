/*
 * Converts dp to whole pixels; 3 dp at density 1.5 gives 5 px.
 */
package com.gartera.massager2.utils;

import android.content.Context;

public class DpUtil {

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
