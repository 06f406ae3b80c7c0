/*
 * Unit tests of two custom views on a blank Activity, sending MotionEvents directly. They cover
 * SwitchView's tap and drag against a MainViewLayout it controls, and MainViewLayout's slide
 * between closed, open and fully-right positions. Listener callbacks are appended to calls in
 * order, so each test checks the exact sequence. MainViewLayout's static fields left_out and
 * margin_left are read as shared state.
 */
package com.qualazo.huatangji;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qualazo.huatangji.view.MainViewLayout;
import com.qualazo.huatangji.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: SwitchView's toggle and drag; MainViewLayout's slide states. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * A fresh blank Activity for each test hosts the views and supplies the window size and touch
     * slop.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> calls = new ArrayList<>();

    /**
     * Every event is at y = 10 with the current uptime as both down and event time.
     */
    private static MotionEvent ev(int action, float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, 10, 0);
    }

    /**
     * Sends down at the first x, a move for each later x and up at the last x. It then idles the
     * main looper so the switch's posted settling runs.
     */
    private void drag(SwitchView v, float... xs) {
        v.dispatchTouchEvent(ev(ACTION_DOWN, xs[0]));
        for (int i = 1; i < xs.length; i++) {
            v.dispatchTouchEvent(ev(ACTION_MOVE, xs[i]));
        }
        v.dispatchTouchEvent(ev(ACTION_UP, xs[xs.length - 1]));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Advances the clock 400 ms so the scroller finishes, then calls computeScroll once to apply
     * its final position.
     */
    private static void settle(MainViewLayout m) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        m.computeScroll();
    }

    @Test
    public void switchTogglesOnTapAndSettlesDrag() {
        SwitchView sw = new SwitchView(act);
        act.setContentView(sw);
        shadowOf(getMainLooper()).idle();
        MainViewLayout pager = new MainViewLayout(act, null);
        sw.setViewPager(pager);
        sw.setOnSwitchOnChangedListener(calls::add);
        // While the finger is down the switch turns isTouch off on the pager, so the pager ignores
        // the gesture. It is on again after the up.
        sw.dispatchTouchEvent(ev(ACTION_DOWN, 30));
        assertFalse(pager.isTouch);
        sw.dispatchTouchEvent(ev(ACTION_UP, 30));
        shadowOf(getMainLooper()).idle();
        assertTrue(pager.isTouch);
        assertFalse(sw.isChecked());
        // A tap and a drag of exactly one touch slop both leave the switch off. Only the drag from
        // 0 to 200 turns it on, giving the calls false, false, true.
        drag(sw, 30, 30 + ViewConfiguration.get(act).getScaledTouchSlop());
        assertFalse(sw.isChecked());
        drag(sw, 0, 10, 200);
        assertTrue(sw.isChecked());
        assertEquals(Arrays.asList(false, false, true), calls);
    }

    @Test
    public void layoutSlidesBetweenStates() {
        MainViewLayout m = new MainViewLayout(act, null);
        m.setOnViewPagerChangedLinstener(calls::add);
        int width = act.getWindowManager().getDefaultDisplay().getWidth();
        int slop = ViewConfiguration.get(act).getScaledTouchSlop();
        m.onInterceptTouchEvent(ev(ACTION_DOWN, 10));
        m.onInterceptTouchEvent(ev(ACTION_MOVE, 10 + slop));
        // With isTouch off, even a move of four slops leaves the layout in TYPE_LEFT.
        m.isTouch = false;
        m.onInterceptTouchEvent(ev(ACTION_MOVE, 10 + 4 * slop));
        assertEquals(MainViewLayout.TYPE_LEFT, m.currentType);
        m.isTouch = true;
        m.onInterceptTouchEvent(ev(ACTION_DOWN, 10));
        // With isTouch on, a move of three slops to the right is intercepted and opens the layout.
        // Settled, the scroll is margin_left minus the width, so a strip of margin_left stays in
        // view.
        assertTrue(m.onInterceptTouchEvent(ev(ACTION_MOVE, 10 + 3 * slop)));
        assertTrue(MainViewLayout.left_out);
        settle(m);
        assertEquals(MainViewLayout.margin_left - width, m.getScrollX());
        // A tap at the right edge, on that strip, closes the layout back to scroll 0.
        m.dispatchTouchEvent(ev(ACTION_DOWN, width - 1));
        m.onInterceptTouchEvent(ev(ACTION_UP, width - 1));
        assertEquals(MainViewLayout.TYPE_LEFT, m.currentType);
        assertFalse(MainViewLayout.left_out);
        settle(m);
        assertEquals(0, m.getScrollX());
        m.smoothToRightAll();
        // After smoothToRightAll, a leftward move of three slops is expected to leave the scroll
        // at minus the full width. The three states report 1, 0, 2 in that order.
        m.onInterceptTouchEvent(ev(ACTION_DOWN, 300));
        m.onInterceptTouchEvent(ev(ACTION_MOVE, 300 - 3 * slop));
        settle(m);
        assertEquals(-width, m.getScrollX());
        assertEquals(Arrays.asList(1, 0, 2), calls);
    }

    @Test
    public void openMenuClosesOnTapOrSwipeLeftByDispatch() {
        MainViewLayout m = new MainViewLayout(act, null);
        int width = act.getWindowManager().getDefaultDisplay().getWidth();
        int slop = ViewConfiguration.get(act).getScaledTouchSlop();
        // An open layout must close both on a tap at the right edge and on a leftward swipe of
        // three slops, when the events go through dispatchTouchEvent alone.
        m.smoothToRight();
        m.dispatchTouchEvent(ev(ACTION_DOWN, width - 1));
        m.dispatchTouchEvent(ev(ACTION_UP, width - 1));
        assertEquals(MainViewLayout.TYPE_LEFT, m.currentType);
        m.smoothToRight();
        m.dispatchTouchEvent(ev(ACTION_DOWN, width - 1));
        m.dispatchTouchEvent(ev(ACTION_MOVE, width - 1 - 3 * slop));
        assertEquals(MainViewLayout.TYPE_LEFT, m.currentType);
    }
}
