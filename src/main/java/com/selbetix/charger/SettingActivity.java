/*
 * Lets a signed-in user change their password. onCreate wires the toolbar back arrow to close the
 * screen and the change button to check the input locally: the new password and its confirmation
 * must match and be at least six characters. Only then does changePassword send a PATCH with the
 * old and new passwords, using the saved Authorization credentials. A true status shows a success
 * toast and closes the screen, and any other status is reported as a failed old-password check.
 */
package com.selbetix.charger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    private void changePassword(String oldPass, String newPass) {
        SharedPreferences prefs = myApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String tokenType = prefs.getString("token_type", "null");
        String accessToken = prefs.getString("access_token", "null");
        // 请求修改密码
        OkHttpClient httpClient = new OkHttpClient();
        // newPass fills both password and re_password because the click handler has already
        // checked that the two entries match.
        final RequestBody formBody = new FormBody.Builder()
                .add("old_password", oldPass)
                .add("password", newPass)
                .add("re_password", newPass)
                .build();
        final Request request = new Request.Builder().url(AppConfig.baseUrl + "/api/users/password/reset")
                .header("Accept", "Accept:application/json,text/plain,*/*")
                .header("Authorization", tokenType + " " + accessToken)
                .patch(formBody).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network failures are only logged; the screen stays open with no message.
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (result.getBoolean("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myApplication.getContext(), "密码修改成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The toast uses the application context, so it can still appear after
                        // this screen closes.
                        finish(); // 关闭密码修改界面
                    } else {
                        // Every false status is reported as a wrong old password; the reply is not
                        // read further to find the cause.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myApplication.getContext(), "旧密码验证失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back); //设置返回键图标
        //设置返回键监听事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final EditText oldPassEdit = findViewById(R.id.editText);
        final EditText newPassEdit = findViewById(R.id.editText2);
        final EditText ensurePassEdit = findViewById(R.id.editText3);
        Button changeBtn = findViewById(R.id.button);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match check runs before the length check; e.g. "abc12" entered twice passes
                // the match, then fails the length check since 5 < 6.
                if (!newPassEdit.getText().toString().equals(ensurePassEdit.getText().toString())) {
                    Toast.makeText(myApplication.getContext(), "两次输入新密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the new password's length is checked here; the old password is sent as
                    // typed, even if empty.
                    if (newPassEdit.getText().toString().length() < 6) {
                        Toast.makeText(myApplication.getContext(), "新密码长度太短，请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        changePassword(oldPassEdit.getText().toString(), newPassEdit.getText().toString());
                    }
                }
            }
        });

    }

}
