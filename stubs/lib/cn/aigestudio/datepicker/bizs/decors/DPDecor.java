// Stand-in for the date picker library's DPDecor (cn.aigestudio.datepicker is served by no
// registry here): what a DatePicker draws on a decorated day; each draws nothing until overridden.
// This picker decorates backgrounds only, so it calls drawDecorBG and never the corner forms.
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {

    /** Behind the day number of each day given to DPCManager.setDecorBG. */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }

    /** The top right corner of a day cell. */
    public void drawDecorTR(Canvas canvas, Rect rect, Paint paint) {
    }

    /** The top right corner of a day cell, with the day as "yyyy-M-d". */
    public void drawDecorTR(Canvas canvas, Rect rect, Paint paint, String data) {
    }
}
