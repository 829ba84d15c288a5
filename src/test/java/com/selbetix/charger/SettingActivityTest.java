/*
 * Tests the password change screen for a logged-in user. Matching new entries of at least six
 * characters, together with the right old password, must change the server's stored password and
 * finish the screen. Mismatched or short new passwords are refused on the device, and a wrong old
 * password is refused by the server.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public Backend backend = new Backend();
    SettingActivity activity;

    @Before
    public void start() {
        backend.logIn();
        activity = Robolectric.setupActivity(SettingActivity.class);
    }

    /**
     * Fills the old password, the new password and the new password again, in that order, then
     * submits.
     */
    private void change(String oldPassword, String newPassword, String again) {
        ((EditText) activity.findViewById(R.id.editText)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.editText2)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.editText3)).setText(again);
        activity.findViewById(R.id.button).performClick();
    }

    private String password() {
        return backend.server.users.get(Backend.PHONE).password;
    }

    @Test
    public void rightOldPasswordChangesIt() {
        change(Backend.PASSWORD, "newpass1", "newpass1");
        Backend.waitFor(activity::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", password());
    }

    @Test
    public void badNewEntriesAreRefusedBeforeAnyRequest() {
        change(Backend.PASSWORD, "newpass1", "newpass2");
        // The mismatch toast appears with no wait, so the check runs before any request.
        assertEquals("两次输入新密码不一致", ShadowToast.getTextOfLatestToast());
        change(Backend.PASSWORD, "12345", "12345");
        // Five characters is too short.
        assertEquals("新密码长度太短，请重新输入", ShadowToast.getTextOfLatestToast());
        // Waits to show that neither attempt reached the server, so the password is unchanged.
        Backend.settle();
        assertEquals(Backend.PASSWORD, password());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        change("wrong1", "newpass1", "newpass1");
        // The server's refusal arrives asynchronously as a toast, and the screen stays open.
        Backend.waitFor(() -> "旧密码验证失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Backend.PASSWORD, password());
        assertFalse(activity.isFinishing());
    }
}
