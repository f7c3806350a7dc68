package com.gartera.massager2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TreatmentTest extends Host {

    /**
     * Sends down, move and up at one timestamp across the middle row of container_rotate, with
     * from and to given as fractions of its width. The events go to the activity, so they take the
     * normal dispatch path to the view.
     */
    private void swipe(MainActivity main, float from, float to) {
        View area = main.findViewById(R.id.container_rotate);
        int[] xy = new int[2];
        area.getLocationOnScreen(xy);
        // getLocationOnScreen supplies the view's offset, which is needed because the coordinates
        // are in the activity window.
        float y = xy[1] + area.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0] + area.getWidth() * from, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, xy[0] + area.getWidth() * to, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[0] + area.getWidth() * to, y, 0));
        pass(100);
    }

    @Test
    public void bodyMapTurnsAndSendsTheChosenArea() throws Exception {
        MainActivity main = connect();
        String[] sides = {"[ren_1]\n  [one]", "[ren_2]\n  [two]", "[ren_3]\n  [three]", "[ren_4]\n  [four]"};
        for (int i = 1; i <= 4; i++) {
            tap(main, R.id.iv_rotateLeft);
            // Each left turn moves one side on: after tap i the map shows sides[i % 4], so the
            // fourth tap returns to sides[0].
            assertTrue(screen(main).contains(sides[i % 4]));
        }
        tap(main, R.id.iv_rotateRight);
        assertTrue(screen(main).contains(sides[3]));
        // A drag from 90% to 10% of the width turns like the left arrow (sides[3] to sides[0]),
        // and the reverse drag turns like the right arrow.
        swipe(main, 0.9f, 0.1f);
        assertTrue(screen(main).contains(sides[0]));
        swipe(main, 0.1f, 0.9f);
        assertTrue(screen(main).contains(sides[3]));
        tap(main, R.id.btn_area2);
        // Area 2 on side four gives [1, 14]. Conditions below give 0 as the first number and the
        // spinner position as the second.
        assertEquals("[1, 14]", Arrays.toString(MassagerApp.getMassageParam(main)));
        pass(700);
        assertTrue(screen(main).startsWith("Page: Start"));
        assertEquals("[AT+QPOWP=0, AT+CMODE=15]", massager.commands().toString());
        tap(main, R.id.navigation_1);
        assertTrue(screen(main).contains("[ren_4]\n  [four_3]"));
    }

    @Test
    public void conditionShowsItsDetailsAndSendsItsMode() throws Exception {
        MainActivity main = connect();
        Spinner spinner = main.findViewById(R.id.spinner);
        assertEquals(18, spinner.getCount());
        // Positions 9 and 10 send modes 10 and 17, a gap of 1 and then 7, so no fixed offset ties
        // mode to position.
        int[][] positionAndMode = {{9, 10}, {10, 17}};
        for (int[] pair : positionAndMode) {
            spinner.setSelection(pair[0]);
            pass(100);
            String name = main.getResources().getStringArray(R.array.matters)[pair[0]];
            String describe = main.getResources().getStringArray(R.array.matters_describe)[pair[0]];
            // Name and description come from the matters arrays at the same position, and renwu_
            // counts from 1, so position 9 shows renwu_10.
            assertTrue(screen(main).contains("[renwu_" + (pair[0] + 1) + "]\n  " + name + ":" + describe + "\n  Start treatment"));
            tap(main, R.id.btn_start_treatment);
            pass(1200);
            assertTrue(screen(main).startsWith("Page: Start"));
            assertEquals("[0, " + pair[0] + "]", Arrays.toString(MassagerApp.getMassageParam(main)));
            // The list is never cleared between rounds, so only the newest command is checked.
            assertEquals("AT+CMODE=" + pair[1], massager.commands().get(massager.commands().size() - 1));
            tap(main, R.id.btn_start);
            pass(1000);
            tap(main, R.id.btn_start);
            tap(main, R.id.navigation_1);
        }
        // Each round starts once and then clicks again, so the two conditions leave two history
        // rows.
        assertEquals(2, MassagerApp.getHistoryDao(main).count());
    }
}
