package com.gartera.massager2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartera.massager2.activities.SelectModeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartPageTest extends Host {

    private MainActivity startPage() throws Exception {
        MainActivity main = connect();
        tap(main, R.id.navigation_2);
        massager.commands().clear();
        return main;
    }

    private void startButton(MainActivity main) {
        main.findViewById(R.id.btn_start).performClick();
        pass(1000);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startPauseAndResume() throws Exception {
        MainActivity main = startPage();
        startButton(main);
        // One start writes mode, duration, strength and power in that order. The duration's six
        // digits read as hours, minutes and seconds: 002000 is 20 minutes here, and 010000 is 60
        // minutes further down.
        assertEquals("[AT+CMODE=0, AT+CDCLK=002000, AT+CSTR=1, AT+QPOWS=1]", massager.commands().toString());
        // One second after the start, the display has counted down from the 20:00 just sent.
        assertEquals("19 min 59 s", text(main, R.id.text_remain_time));
        assertTrue(screen(main).contains("[zanting]"));
        assertEquals(1, MassagerApp.getHistoryDao(main).count());
        startButton(main);
        // The second click writes only AT+QPOWP=0 as command 4, and the button returns to its
        // first label.
        assertEquals("AT+QPOWP=0", massager.commands().get(4));
        assertTrue(screen(main).contains("[kaishi]"));
        pass(3000);
        startButton(main);
        // The three seconds spent paused do not count. Resuming sends 001959, the time left at the
        // pause, and the display then shows 19 min 58 s after startButton's second. The history
        // count stays at 1, so a resume adds no row.
        assertEquals("AT+CDCLK=001959", massager.commands().get(6));
        assertEquals("19 min 58 s", text(main, R.id.text_remain_time));
        assertEquals(1, MassagerApp.getHistoryDao(main).count());
        SeekBar time = main.findViewById(R.id.progress_time);
        time.setProgress(1);
        // setProgress alone does not reach the stop-tracking callback, so the test calls the
        // shadow's listener itself. Progress 1 is one minute here, so after 61 s the display sits
        // at 00 min 00 s.
        shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
        pass(61000);
        assertEquals("00 min 00 s", text(main, R.id.text_remain_time));
        assertTrue(screen(main).contains("[kaishi]"));
        startButton(main);
        // A start after the run is over begins a fresh one-minute run, one second of which has
        // already passed.
        assertEquals("00 min 59 s", text(main, R.id.text_remain_time));
    }

    @Test
    public void noDeviceNoStart() throws Exception {
        // Without connect there is no device, so the click only shows a toast. It writes no
        // history and leaves the button label as it was.
        switchOn();
        MainActivity main = launch();
        tap(main, R.id.navigation_2);
        startButton(main);
        assertEquals("no device connected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MassagerApp.getHistoryDao(main).count());
        assertTrue(screen(main).contains("[kaishi]"));
    }

    @Test
    public void timeAndStrengthWhileRunning() throws Exception {
        MainActivity main = startPage();
        tap(main, R.id.power_up);
        assertEquals("1", text(main, R.id.text_power));
        startButton(main);
        SeekBar time = main.findViewById(R.id.progress_time);
        time.setProgress(60);
        shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
        pass(200);
        assertEquals("60 min", text(main, R.id.text_time));
        assertEquals("60 min 00 s", text(main, R.id.text_remain_time));
        // Indices 0 to 3 hold the first start, which shows that the power_up tap before it wrote
        // nothing. Changing the time while running writes QPOWP=0 and then the whole start
        // sequence again, with 010000 for 60 minutes and the strength 1 set earlier.
        assertEquals("[AT+QPOWP=0, AT+CMODE=0, AT+CDCLK=010000, AT+CSTR=1, AT+QPOWS=1]", massager.commands().subList(4, 9).toString());
        massager.commands().clear();
        tap(main, R.id.btn_power_down);
        for (int i = 0; i < 20; i++) {
            tap(main, R.id.power_up);
        }
        assertEquals("20", text(main, R.id.text_power));
        assertEquals("AT+CSTR=1", massager.commands().get(0));
        // The 21 taps give commands 0 to 20: the first is CSTR=1 and the last is CSTR=20, with the
        // display at 20.
        assertEquals("AT+CSTR=20", massager.commands().get(20));
    }

    @Test
    public void chosenModeIsShownAndSent() throws Exception {
        MainActivity main = startPage();
        startButton(main);
        startButton(main);
        massager.commands().clear();
        tap(main, R.id.btn_mode);
        // The request is kept so that its intent can be handed back with the picker's result in
        // receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SelectModeActivity modes = next(SelectModeActivity.class);
        assertEquals(6, ((RecyclerView) modes.findViewById(R.id.rcv)).getAdapter().getItemCount());
        ((RecyclerView) modes.findViewById(R.id.rcv)).getChildAt(3).performClick();
        assertTrue(modes.isFinishing());
        // Six modes are listed. Clicking row 3 finishes the picker with the extra selected = 3.
        assertEquals(3, shadowOf(modes).getResultIntent().getIntExtra("selected", -1));
        shadowOf(main).receiveResult(request.intent, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
        pass(100);
        assertEquals("cupping", text(main, R.id.text_mode));
        assertEquals("1", text(main, R.id.text_power));
        // Row 3 goes out as CMODE=4 and shows as cupping. The chosen mode arrives while paused,
        // after the start and pause above.
        assertEquals("[AT+QPOWP=0, AT+CMODE=4]", massager.commands().toString());
        startButton(main);
        assertEquals("AT+CDCLK=002000", massager.commands().get(3));
        // After the mode change, the start writes the full sequence, and index 3 is its duration.
        // It also adds a second history row, which a plain resume does not do.
        assertEquals(2, MassagerApp.getHistoryDao(main).count());
        tap(main, R.id.btn_mode);
        SelectModeActivity back = next(SelectModeActivity.class);
        arrow(back);
        assertTrue(back.isFinishing());
        // Leaving the picker through arrow ends it with RESULT_CANCELED, not with a choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
