/*
 * Tests the registration form against the test server. It covers the phone-length check made
 * before any request, the code countdown, the three-level city picker, the agreement box that
 * enables the register button, the password checks made on the device, and the server's refusal of
 * a wrong code. A fully valid form must register the user with the push channel id and finish the
 * screen.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public Backend backend = new Backend();
    RegisterActivity activity;

    @Before
    public void start() {
        // A fresh screen for each test, created after the rule has pointed the app at a new
        // server.
        activity = Robolectric.setupActivity(RegisterActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private TextView prompt() {
        return activity.findViewById(R.id.promptText);
    }

    /** Asks for a code, fills the form with it or a wrong one and a city picked in the picker, agrees. */
    private void fillForm(boolean rightCode) {
        type(R.id.setphone, Backend.PHONE);
        Button getCode = activity.findViewById(R.id.getyzm);
        getCode.performClick();
        // The code exists on the server once the request is handled, and by then the button shows
        // the countdown suffix and cannot be clicked.
        Backend.waitFor(() -> backend.server.authCodes.containsKey(Backend.PHONE));
        assertTrue(getCode.getText().toString().endsWith("s后重新获取"));
        assertFalse(getCode.isClickable());
        String code = backend.server.authCodes.get(Backend.PHONE);
        // A wrong code is any other six-digit string. If the server happened to issue 000000,
        // 111111 is used so that it still differs.
        type(R.id.yzm, rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        type(R.id.setpass, Backend.PASSWORD);
        type(R.id.resetpass, Backend.PASSWORD);

        activity.findViewById(R.id.city).performClick();
        // Each item click opens the next level, so items 3, 1 and 1 pick the province, city and
        // district in turn.
        for (int item : new int[] {3, 1, 1}) {
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        }
        assertEquals("广东省 深圳市 南山区", ((Button) activity.findViewById(R.id.city)).getText().toString());

        Button register = activity.findViewById(R.id.registerBtn);
        // Register stays disabled until the agreement box is checked, however much of the form is
        // filled.
        assertFalse(register.isEnabled());
        ((CheckBox) activity.findViewById(R.id.xieyi)).setChecked(true);
        assertTrue(register.isEnabled());
    }

    @Test
    public void tenDigitPhoneIsRefusedBeforeAnyRequest() {
        // Ten digits, one short of the eleven required.
        type(R.id.setphone, "1380000000");
        activity.findViewById(R.id.getyzm).performClick();
        assertEquals("手机号码错误，请输入11位手机号", prompt().getText().toString());
        // Waits a second to show that no code request reached the server.
        Backend.settle();
        assertTrue(backend.server.authCodes.isEmpty());
    }

    @Test
    public void fullFormRegistersWithThePushChannel() {
        fillForm(true);
        activity.findViewById(R.id.registerBtn).performClick();
        Backend.waitFor(activity::isFinishing);
        assertEquals("注册成功！请登录！", ShadowToast.getTextOfLatestToast());
        // The channel id must be bound before registration for the server to store the same
        // non-null value.
        assertNotNull(MyPushMessageReceiver.channelId);
        assertEquals(MyPushMessageReceiver.channelId, backend.server.users.get(Backend.PHONE).channelId);
    }

    @Test
    public void formChecksComeInOrderAndAWrongCodeIsRefused() {
        // The form holds a wrong code, so the password checks run first and only the last click
        // reaches the server.
        fillForm(false);
        type(R.id.resetpass, "other1");
        activity.findViewById(R.id.registerBtn).performClick();
        // The mismatch is reported before the length check, because both of these passwords are
        // long enough.
        assertEquals("两次输入密码不一致，请重新输入！", prompt().getText().toString());
        type(R.id.setpass, "short");
        type(R.id.resetpass, "short");
        activity.findViewById(R.id.registerBtn).performClick();
        // Five characters fails the six-character minimum.
        assertEquals("密码太短，至少6个字符！", prompt().getText().toString());

        type(R.id.setpass, Backend.PASSWORD);
        type(R.id.resetpass, Backend.PASSWORD);
        activity.findViewById(R.id.registerBtn).performClick();
        Backend.waitFor(() -> "手机号已注册或者验证码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code created no user, and the screen stays open for another try.
        assertTrue(backend.server.users.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
