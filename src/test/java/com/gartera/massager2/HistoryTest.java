/*
 * Checks that a treatment run on the start page is stored as history and can be replayed from the
 * history calendar or the last-treatment button. session builds one stored treatment through the
 * UI, and pickToday taps today's cell in the date picker by computing its position. assertReplayed
 * checks both the last command the massager got and the texts on the start page. The stored row
 * keeps the values the treatment started with, 5 min and strength 1, even though strength and time
 * change afterwards.
 */
package com.gartera.massager2;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartera.massager2.activities.HistoryActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends Host {

    /** A session of 5 minutes at strength 1 in mode 4 ("Tai-Chi"), started today; then strength 3 and 30 minutes. */
    private MainActivity session() throws Exception {
        MainActivity main = connect();
        tap(main, R.id.navigation_2);
        MassagerApp.setMassageParam(main, 2, 4);
        SeekBar time = main.findViewById(R.id.progress_time);
        time.setProgress(5);
        // setProgress alone does not end a drag, so onStopTrackingTouch is called to commit the
        // time, as a user's release would.
        shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
        tap(main, R.id.btn_start);
        tap(main, R.id.power_up);
        tap(main, R.id.power_up);
        pass(1000);
        tap(main, R.id.btn_start);
        // The time is moved after the session ends, so a replay that shows 5 min proves the stored
        // value is used.
        time.setProgress(30);
        tap(main, R.id.navigation_0);
        return main;
    }

    private static void pickToday(View picker) {
        Calendar day = Calendar.getInstance();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells run Sunday first, seven per row, so the index is the weekday offset of the 1st
        // plus the day of the month minus one; for a month starting on a Wednesday (DAY_OF_WEEK 4)
        // and the 10th, cell = 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // For cell 12, column 12 % 7 = 5, which puts x at the middle of the sixth of seven equal
        // columns.
        float x = (cell % 7 + 0.5f) * picker.getWidth() / 7;
        // Each row is an eighth of the height, with two rows above the grid, so cell 12 falls in
        // row 12 / 7 = 1 and y sits at 3.5 eighths.
        float y = (cell / 7 + 2.5f) * picker.getHeight() / 8;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertReplayed(MainActivity main) {
        // The last command sent sets strength 1, the strength the session started with.
        assertEquals("AT+CSTR=1", massager.commands().get(massager.commands().size() - 1));
        assertTrue(screen(main).startsWith("Page: Start"));
        assertEquals("5 min", text(main, R.id.text_time));
        assertEquals("1", text(main, R.id.text_power));
        assertEquals("Tai-Chi", text(main, R.id.text_mode));
    }

    @Test
    public void pickedDayListsSessionsAndOneIsReplayed() throws Exception {
        MainActivity main = session();
        long created = MassagerApp.getHistoryDao(main).queryBuilder().list().get(0).getCreatedTime();
        tap(main, R.id.btn_history);
        HistoryActivity history = next(HistoryActivity.class);
        // Today is decorated in the picker's shared manager, keyed as year-month-day without zero
        // padding.
        assertTrue(DPCManager.getInstance().isDecorBG(new SimpleDateFormat("yyyy-M-d").format(new Date())));
        RecyclerView list = history.findViewById(R.id.rcv);
        View details = history.findViewById(R.id.container_treatment_detail);
        pickToday(history.findViewById(R.id.datePicker));
        pass(100);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Each listed session shows its start time as hours and minutes.
        assertEquals(new SimpleDateFormat("HH:mm").format(created), ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        pass(100);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(new SimpleDateFormat("yyyy/M/d HH:mm").format(created) + " 1 5 min",
                text(history, R.id.text_create_time) + " " + text(history, R.id.text_power) + " " + text(history, R.id.text_dura_time));
        // Back closes the details first and then the list, before leaving the screen.
        history.onBackPressed();
        assertEquals(View.GONE, details.getVisibility());
        history.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        pickToday(history.findViewById(R.id.datePicker));
        pass(100);
        list.getChildAt(0).performClick();
        tap(history, R.id.btn_start_treatment);
        // Starting the treatment closes history, and the replay reaches the main screen only
        // afterwards, so 1200 ms pass before the check.
        assertTrue(history.isFinishing());
        pass(1200);
        assertReplayed(main);
    }

    @Test
    public void lastTreatmentIsReplayed() throws Exception {
        MainActivity main = session();
        tap(main, R.id.btn_lastTreatment);
        pass(1200);
        assertReplayed(main);
    }

    @Test
    public void lastSessionWithNoAreaShowsThePlainMap() throws Exception {
        MainActivity main = connect();
        // Two left rotations leave the session without a chosen area; replaying it must still show
        // the drawables ren_1 and then one.
        tap(main, R.id.iv_rotateLeft);
        tap(main, R.id.iv_rotateLeft);
        tap(main, R.id.navigation_2);
        tap(main, R.id.btn_start);
        tap(main, R.id.navigation_0);
        tap(main, R.id.btn_lastTreatment);
        pass(1200);
        tap(main, R.id.navigation_1);
        assertTrue(screen(main).contains("[ren_1]\n  [one]"));
    }

    @Test
    public void emptyHistoryReplaysNothing() throws Exception {
        switchOn();
        MainActivity main = launch();
        // With no saved session, the last-treatment button leaves Home as it is.
        tap(main, R.id.btn_lastTreatment);
        pass(1200);
        assertTrue(screen(main).startsWith("Page: Home"));
        tap(main, R.id.btn_history);
        HistoryActivity history = next(HistoryActivity.class);
        pickToday(history.findViewById(R.id.datePicker));
        pass(100);
        // Picking today with nothing stored keeps the session list hidden.
        assertEquals(View.GONE, history.findViewById(R.id.rcv).getVisibility());
        arrow(history);
        assertTrue(history.isFinishing());
    }
}
