/*
 * Checks the home screen's three buttons without a server. Each must start its screen, and the
 * open button must pass the typed number under the deviceID extra.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeOpensTheChargerByNumberAndTheOtherScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ((EditText) home.findViewById(R.id.deviceEdit)).setText("10001");
        home.findViewById(R.id.openBtn).performClick();
        // getNextStartedActivity removes each intent it returns, so every click is checked against
        // its own start only.
        Intent charger = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectidActivity.class.getName(), charger.getComponent().getClassName());
        assertEquals("10001", charger.getStringExtra("deviceID"));

        home.findViewById(R.id.historyBtn).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.settingBtn).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
