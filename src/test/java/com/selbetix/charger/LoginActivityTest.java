/*
 * Checks login against the test server. Correct credentials must store a Bearer token that the
 * server maps to the registered user, and must open MainActivity. A wrong password must show a
 * toast and store nothing.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void rightPasswordStoresTheTokenAndOpensHome() {
        Intent home = backend.logIn();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        SharedPreferences user = myApplication.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("Bearer", user.getString("token_type", null));
        // assertSame shows that the stored token is the one the server issued to that user, not
        // just any non-null string.
        assertSame(backend.server.users.get(Backend.PHONE), backend.server.tokens.get(Backend.token()));
    }

    @Test
    public void wrongPasswordShowsAMessageAndStoresNothing() {
        // PHONE is never registered in this test, so the server refuses the login whatever
        // password is typed.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The register link's intent is taken off the queue here, so the null check at the end
        // sees only what the login started.
        login.findViewById(R.id.registerLink).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ((EditText) login.findViewById(R.id.phone)).setText(Backend.PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong!");
        login.findViewById(R.id.loginBtn).performClick();
        // The toast is posted from the network callback, so the test has to wait for it.
        Backend.waitFor(() -> "手机号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        // No token shows that the failure branches wrote nothing to the preferences.
        assertNull(Backend.token());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
