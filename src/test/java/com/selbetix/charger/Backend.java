/*
 * JUnit rule that starts a BackendServer before each test on a port the system chooses, points
 * AppConfig.baseUrl at it, and stops it afterwards. Tests use call to set up data directly on the
 * server, and logIn to reach a logged-in state through the real login screen. They use waitFor or
 * settle to let the app's background requests finish while the main looper runs. token reads the
 * access token from the same "user" preferences that the login writes.
 */
package com.selbetix.charger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in started for each test on a free port, with the app pointed at it. */
class Backend extends ExternalResource {
    static final String PHONE = "13800000000";
    static final String PASSWORD = "secret1";

    BackendServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through port().
        server = new BackendServer(0);
        // Must be set before any activity sends a request, because requests read baseUrl when they
        // are built.
        AppConfig.baseUrl = "http://127.0.0.1:" + server.port();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Sends one API request straight to the stand-in, as the app's user when token is given. */
    Map<String, Object> call(String method, String path, String token, String... form) {
        Map<String, String> params = new HashMap<>();
        // form alternates names and values, so "mobile", PHONE becomes the parameter mobile=PHONE.
        for (int i = 0; i < form.length; i += 2) params.put(form[i], form[i + 1]);
        // Adds the Bearer prefix, matching the token type the login stores. A null token makes an
        // anonymous call.
        return server.reply(method, path, params, token == null ? null : "Bearer " + token);
    }

    /**
     * Registers PHONE with the app's push channel id, then logs it in through LoginActivity.
     * Returns the intent of the screen that the login opened.
     */
    Intent logIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Asking for a code makes the server record one in authCodes, which the register call
        // reads back.
        call("POST", "/api/user/register/authcode", null, "mobile", PHONE);
        call("POST", "/api/user/register", null, "mobile", PHONE, "auth_code", server.authCodes.get(PHONE),
                "baidu_push_channel_id", MyPushMessageReceiver.channelId, "password", PASSWORD, "re_password", PASSWORD);
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        // The login screen finishes only after a successful login, so a failed login makes this
        // time out.
        waitFor(login::isFinishing);
        // The returned intent is removed from the shadow's queue.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Null when no login has stored a token.
     */
    static String token() {
        return myApplication.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("access_token", null);
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds. Each pass first runs the pending main-looper tasks, so
        // posted UI work such as toasts and finish calls is visible to the condition.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The short sleep gives OkHttp's threads time to deliver replies between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Gives a request that changes nothing on the screen the time to be answered. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Uses waitFor only to keep the looper running. It cannot time out, because the wait is
        // one second and the limit is ten.
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
