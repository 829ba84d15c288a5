/*
 * Runs a full charge against the test server. After logging in, it picks port 1 of charger 10001,
 * opens the charging screen from the intent that the pick started, and presses stop. One test
 * checks that notification 991 appears and then goes away, and that a reopened screen shows the
 * saved order with stop disabled. The other backdates the order, delivers the server's queued push
 * message as a broadcast, and checks the bill text and the charged balance.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChargingActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void start() {
        backend.logIn();
    }

    /** Picks port 1 of the online charger and opens the charging screen that the pick starts. */
    private ChargingActivity startCharging() {
        // 10001 is the charger the server reports as online.
        SelectidActivity selectid = SelectidActivityTest.open("10001");
        // The port buttons appear only after the charger reply arrives.
        Backend.waitFor(() -> selectid.findViewById(R.id.cha1).isShown());
        selectid.findViewById(R.id.cha1).performClick();
        Backend.waitFor(selectid::isFinishing);
        // Built from the captured intent, so the screen gets the order_sn extra that the charger
        // screen set.
        return Robolectric.buildActivity(ChargingActivity.class, shadowOf(selectid).getNextStartedActivity())
                .setup().get();
    }

    /** Presses stop and opens the screen that the stop starts. */
    private ChargefullActivity stopCharging(ChargingActivity charging) {
        charging.findViewById(R.id.stopBtn).performClick();
        // The stop button becomes disabled once the stop reply has been handled.
        Backend.waitFor(() -> !charging.findViewById(R.id.stopBtn).isEnabled());
        Intent chargefull = shadowOf(charging).getNextStartedActivity();
        // A stop made from the charging screen opens the bill screen with flag 111.
        assertEquals(111, chargefull.getIntExtra("flag", -1));
        return Robolectric.buildActivity(ChargefullActivity.class, chargefull).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargingShowsTheNotificationAndStopClosesIt() {
        NotificationManager notifications = (NotificationManager)
                myApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        ChargingActivity charging = startCharging();
        String started = text(charging, R.id.textView2);
        // The start time is a two-digit month and day, then hour and minute, followed by a
        // trailing space.
        assertTrue(started, started.matches("充电开始时间：\\d\\d月\\d\\d日 \\d\\d:\\d\\d "));
        assertNotNull(shadowOf(notifications).getNotification(991));

        ChargefullActivity chargefull = stopCharging(charging);
        assertTrue(charging.isFinishing());
        assertNull(shadowOf(notifications).getNotification(991));
        // Right after a stop the bill text is empty, because the amounts arrive later by push.
        assertEquals("", text(chargefull, R.id.costTv));
        // A recorded end time shows that the stop reached the server.
        assertTrue(backend.server.orders.get(0).endMillis > 0);

        // reopened from the notification, without order_sn: the saved order, and no second stop
        ChargingActivity reopened = Robolectric.setupActivity(ChargingActivity.class);
        // The same start text, with no order_sn given, shows that the saved order was restored.
        assertEquals(started, text(reopened, R.id.textView2));
        assertFalse(reopened.findViewById(R.id.stopBtn).isEnabled());
    }

    @Test
    public void theBillArrivesByPush() {
        ChargingActivity charging = startCharging();
        BackendServer.Order order = backend.server.orders.get(0);
        // Backdates the start by 135 minutes, so the stop bills 2 hours 15 minutes. That falls in
        // the 60~180 minute step at 2 yuan, which takes the balance down to 18.
        order.startMillis -= 135 * 60000;
        stopCharging(charging);

        // The server queues the bill under the channel id sent at registration, and the first
        // entry is this stop's message.
        String message = backend.server.pushQueue.get(MyPushMessageReceiver.channelId).get(0);
        // Sends the message as the push library's message broadcast to this package only, so
        // MyPushMessageReceiver handles it like a real push.
        myApplication.getAppContext().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(myApplication.getAppContext().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Broadcasts are delivered on the main looper, which must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the bill from the application context, so the intent is recorded on
        // the application's shadow.
        Intent bill = shadowOf((android.app.Application) myApplication.getAppContext()).getNextStartedActivity();
        ChargefullActivity chargefull = Robolectric.buildActivity(ChargefullActivity.class, bill).setup().get();
        // 2 hours 15 minutes matches the 135-minute backdate, and the lines are separated by \r\n.
        assertEquals("本次充电2小时15分钟，花费2元\r\n用户余额18元", text(chargefull, R.id.costTv));
        assertEquals(18, backend.server.users.get(Backend.PHONE).balance);
    }
}
