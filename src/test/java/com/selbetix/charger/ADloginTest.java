/*
 * Tests the ADlogin splash screen on Robolectric's paused main looper. The countdown label must
 * tick down in whole seconds. When it runs out, or when the label is tapped, the screen must open
 * LoginActivity and finish.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADloginTest {

    @Test
    public void countsDownThenOpensLogin() {
        ADlogin activity = Robolectric.setupActivity(ADlogin.class);
        TextView countdown = activity.findViewById(R.id.textView3);
        // 9,990 ms or so left at the first tick shows as "9s"
        assertEquals("9s|跳过", countdown.getText().toString());
        // idleFor advances the looper's fake clock, so after three seconds the label has dropped
        // by exactly three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("6s|跳过", countdown.getText().toString());
        // No screen may start before the countdown ends.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Seven more seconds reaches the ten-second end, which must start LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnTheCountdownOpensLoginAtOnce() {
        ADlogin activity = Robolectric.setupActivity(ADlogin.class);
        activity.findViewById(R.id.textView3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the timer is cancelled, so its end opens nothing more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // getNextStartedActivity removes the intent it returns, and the tap's intent was taken
        // above, so null means nothing started after the tap.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
