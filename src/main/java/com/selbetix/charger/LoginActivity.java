/*
 * Posts the typed phone and password as a form to the login endpoint. On a true status it saves
 * the reply's token type and access token into the private "user" preferences, then opens
 * MainActivity and finishes. The request runs on OkHttp's background thread, so every message to
 * the user goes through showToast, which moves to the UI thread. A network failure, a false
 * status, or a reply that is not JSON or lacks a field each ends in a toast and leaves the stored
 * token as it was.
 */
package com.selbetix.charger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. The reply's token is stored in the "user" preferences, which every request reads.
 */
public class LoginActivity extends Activity {

    EditText phoneEdit;
    EditText passwordEdit;

    /**
     * The form field names are mobile and password, and the phone is sent exactly as typed, with
     * no format check here.
     */
    private void login(String phone, String password) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("mobile", phone)
                .add("password", password)
                .build();
        Request request = new Request.Builder().url(AppConfig.baseUrl + "/api/user/login")
                .post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("登录失败，请检查网络！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body. A body that is not JSON, or that has no
                    // status, throws JSONException and goes to the catch.
                    JSONObject body = new JSONObject(response.body().string());
                    if (body.getBoolean("status")) {
                        JSONObject data = body.getJSONObject("data");
                        SharedPreferences.Editor editor = myApplication.getAppContext()
                                .getSharedPreferences("user", MODE_PRIVATE).edit();
                        // commit writes synchronously, so the token is in place before
                        // MainActivity or any later screen reads it.
                        editor.putString("token_type", data.getString("token_type"));
                        editor.putString("access_token", data.getString("access_token"));
                        editor.commit();
                        // finish takes the login screen off the back stack, so Back from home does
                        // not return here.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        showToast("手机号或密码错误！");
                    }
                } catch (JSONException e) {
                    showToast("手机号或密码错误！");
                }
            }
        });
    }

    private void showToast(final String text) {
        // Network callbacks arrive off the main thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(myApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.phone);
        passwordEdit = findViewById(R.id.password);
        Button loginButton = findViewById(R.id.loginBtn);
        TextView registerLink = findViewById(R.id.registerLink);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read at tap time, and empty fields are still sent.
                login(phoneEdit.getText().toString(), passwordEdit.getText().toString());
            }
        });
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}
