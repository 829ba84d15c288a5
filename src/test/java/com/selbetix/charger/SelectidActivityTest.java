/*
 * Checks the charger screen against the test server's chargers. 10001 is online with a price
 * ladder and port 1 free, 10002 is offline, and 99999 is unknown. Starting a charge must create an
 * order with the port index and pass its number to ChargingActivity. A balance below the stated
 * minimum must create no order.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectidActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void start() {
        backend.logIn();
    }

    /**
     * Shared with ChargingActivityTest. The number travels as the deviceID extra, as the home
     * screen sends it.
     */
    static SelectidActivity open(String deviceId) {
        return Robolectric.buildActivity(SelectidActivity.class,
                new Intent().putExtra("deviceID", deviceId)).setup().get();
    }

    @Test
    public void onlineChargerShowsPricesAndAFreePortStartsCharging() {
        SelectidActivity activity = open("10001");
        TextView prices = activity.findViewById(R.id.ladder_price);
        // The price text becomes visible only after the charger reply is shown.
        Backend.waitFor(() -> prices.getVisibility() == View.VISIBLE);
        // startsWith allows further lines after the balance notice.
        assertTrue(prices.getText().toString().startsWith("0~60分钟1元，60~180分钟2元\n180~360分钟3元，360分钟后4元\n"
                + "使用前请先确认您的帐户余额不能少于5.0元"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chazuo).getVisibility());
        // Port 2 is busy on this charger, so only port 1 can be tapped.
        assertFalse(activity.findViewById(R.id.cha2).isEnabled());
        assertTrue(activity.findViewById(R.id.cha1).isEnabled());

        activity.findViewById(R.id.cha1).performClick();
        Backend.waitFor(activity::isFinishing);
        Intent charging = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargingActivity.class.getName(), charging.getComponent().getClassName());
        assertEquals(backend.server.orders.get(0).sn, charging.getStringExtra("order_sn"));
        // Button cha1 maps to port index 0 on the server.
        assertEquals(0, backend.server.orders.get(0).port);
    }

    @Test
    public void offlineOrUnknownChargerShowsNoPorts() {
        SelectidActivity offline = open("10002");
        // An offline charger shows no message, so a fixed wait is used before checking that both
        // the ports and the prices stay hidden.
        Backend.settle();
        assertEquals(View.GONE, offline.findViewById(R.id.chazuo).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.ladder_price).getVisibility());

        open("99999");
        // An unknown number ends in the device-fault toast.
        Backend.waitFor(() -> "设备故障！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lowBalanceCreatesNoOrder() {
        // 4 is below the 5.0 minimum given in the price text.
        backend.server.users.get(Backend.PHONE).balance = 4;
        SelectidActivity activity = open("10001");
        Backend.waitFor(() -> activity.findViewById(R.id.chazuo).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.cha1).performClick();
        Backend.waitFor(() -> "您的余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.server.orders.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
