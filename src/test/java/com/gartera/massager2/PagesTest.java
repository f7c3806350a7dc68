/*
 * Drives MainActivity's ViewPager through the bottom navigation, a touch drag and a recreation of
 * the activity. Each test reads the result back from the pager's current item, the navigation's
 * selected item or the text from screen.
 */
package com.gartera.massager2;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PagesTest extends Host {

    @Test
    public void bottomBarSwitchesPagesAndSwipesDoNot() throws Exception {
        switchOn();
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] items = {R.id.navigation_1, R.id.navigation_2, R.id.navigation_3, R.id.navigation_0};
        for (int i = 0; i < items.length; i++) {
            tap(main, items[i]);
            // The items run from navigation_1 round to navigation_0, so tap i expects page (i + 1)
            // % 4; the fourth tap, on navigation_0, expects page 0.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The pager starts on page 0 after the last tap. The drag runs leftward from ten pixels
        // inside the right edge to x = 10 over 100 ms, and the assert below requires the pager to
        // stay on page 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
        pass(500);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void chosenPageSurvivesRecreation() throws Exception {
        switchOn();
        tap(launch(), R.id.navigation_2);
        // After recreate, the new instance is read again from the same opened entry, because the
        // old reference is not reused.
        opened.get(0).recreate();
        pass(100);
        MainActivity recreated = (MainActivity) opened.get(0).get();
        assertEquals(2, ((ViewPager) recreated.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.id.navigation_2, ((android.support.design.widget.BottomNavigationView) recreated.findViewById(R.id.bnv)).getSelectedItemId());
        assertTrue(screen(connect(recreated)).startsWith("Page: Treatment"));
    }

    @Test
    public void aboutPageShowsNameAndVersion() throws Exception {
        switchOn();
        MainActivity main = launch();
        tap(main, R.id.navigation_3);
        assertEquals("Page: About\n  Eliking\n  Version 1.0\n", screen(main));
    }
}
