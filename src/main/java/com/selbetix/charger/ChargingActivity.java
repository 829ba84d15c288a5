/*
 * Shows a charging order that is running and lets the user stop it. onCreate takes the order
 * number from the launching Intent, stamps it with the current time and saves both under the
 * "order" preferences; without the extra, it reloads both from there. It then posts notification
 * 991 unless a stop has already succeeded, and wires the stop button to stopCharging. On a true
 * status, stopCharging disables the button, sets the static stopped flag and opens
 * ChargefullActivity. The static notification manager and activeInstance let ChargefullActivity
 * cancel the notification and finish this screen.
 */
package com.selbetix.charger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingActivity extends Activity {

    //通知notification
    static NotificationManager notificationManager;

    /**
     * Uses the manager assigned in onCreate, and only then; the id 991 must match the one
     * showNotify posts.
     */
    public static void cancelNotification()
    {
        notificationManager.cancel(991);
    }

    // 停止请求成功后置为 1
    static int stopped = 0;
    /**
     * Points at the most recently created instance.
     */
    public static Activity activeInstance = null;

    /**
     * Carries flag 111, so ChargefullActivity opened from here blanks its cost text on first
     * resume.
     */
    Intent chargefullIntent;
    Button stopButton = null;
    private TextView startTimeView;
    String startTime;
    String orderSn;
    View rootView;

    /**
     * Reads the token from the "user" preferences; a missing value becomes the text "null" in the
     * Authorization header. The builder sets no method, so this is a GET to /api/orders/stop/
     * followed by the order number.
     */
    private void stopCharging(String orderSn) {
        SharedPreferences preferences = myApplication.getAppContext().getSharedPreferences("user",MODE_PRIVATE);
        String tokenType = preferences.getString("token_type", "null");
        String accessToken = preferences.getString("access_token", "null");

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConfig.baseUrl + "/api/orders/stop/" + orderSn)
                .header("Authorization", tokenType + " " + accessToken)
                .build();
        okhttp3.Call call = client.newCall(request);
        // 执行异步调用请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network failure is only logged, and the button stays enabled, so the user can
                // press it again.
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                try {
                    // A false status shows a wait message. A body that is not valid JSON or lacks
                    // "status" is only logged.
                    JSONObject body = new JSONObject(response.body().string());
                    Log.d("payOrder", "onResponse: " + body);
                    if (body.getBoolean("status") == true)
                    {
                        Log.d("stop","停止充电成功");
                        // OkHttp calls back on a background thread, so the view and toast changes
                        // are posted to the UI thread.
                        ChargingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新界面代码
                                Toast.makeText(myApplication.getAppContext(), "正在停止，请稍候...", Toast.LENGTH_SHORT).show();
                                stopButton.setEnabled(false);
                                stopped = 1;
                                startActivity(chargefullIntent);
                            }
                        });
                    }
                    else
                    {
                        ChargingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新界面代码
                                Toast.makeText(myApplication.getAppContext(), "您的操作太快了，请稍侯...", Toast.LENGTH_SHORT).show();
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
        Log.d("测试", "启动了onCreate");
        super.onCreate(savedInstanceState);
        // The inflated root is kept so it can be passed to showNotify.
        rootView = getLayoutInflater().inflate(R.layout.activity_charging, null);
        setContentView(rootView);

        // define views
        startTimeView = findViewById(R.id.textView2);


        activeInstance = this;
        // 定义页面
        chargefullIntent = new Intent(this, ChargefullActivity.class);

        chargefullIntent.putExtra("flag", 111);


        // 如果 Intent 带有 orderSn 参数就保存下来，否则直接在 SharePrefrence 中查找 orderSn
        Intent intent = getIntent();
        // The notification's Intent carries no extras, so reopening from it takes the else branch
        // and reloads the saved order.
        orderSn = intent.getStringExtra("order_sn");
        if (orderSn != null) {
            // 获取当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm ");
            Date date = new Date(System.currentTimeMillis());
            String time = sdf.format(date);
            // 将当前时间和 order_sn 保存到 SharePreference
            SharedPreferences preferences = myApplication.getAppContext().getSharedPreferences("order",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("order_sn", orderSn);
            editor.putString("time", time);
            // commit writes synchronously, so the saved order is already there if the screen is
            // recreated from the notification.
            editor.commit();
            startTime = time;

        } else {
            // 从 SharePreference 中读取 order_sn 和 startTime
            SharedPreferences preferences = myApplication.getAppContext().getSharedPreferences("order",MODE_PRIVATE);
            // If nothing was saved, both stay null and the label reads "充电开始时间：null".
            orderSn = preferences.getString("order_sn", null);
            startTime = preferences.getString("time", null);
        }
        Log.d("orderSN", "查看" + orderSn);
        startTimeView.setText("充电开始时间：" + startTime);





        // 尚未停止时显示通知
        if (stopped == 0) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            showNotify(rootView);
        }

        // 停止按钮
        stopButton = findViewById(R.id.stopBtn);
        // A stop that already succeeded keeps the button disabled on a new instance.
        if (stopped == 1) {
            stopButton.setEnabled(false);
        }
        // 注册stopButton的监听
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopCharging(orderSn);
            }
        });
    }

    // 显示通知
    public void showNotify(View view) {
        // 点击通知后跳转的页面
        Intent i = new Intent(this, ChargingActivity.class);
        // SINGLE_TOP makes a tap reuse this screen when it is already on top, instead of stacking
        // a copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, updating
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // 图标
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(bmp /* large icon */)
                .setSmallIcon(R.mipmap.logo /* small icon */)
                .setContentTitle("加电侠")
                .setContentText("正在充电中...")
                .setWhen(System.currentTimeMillis())
                .setTicker("加电侠正在充电...")
                .setAutoCancel(true)// 点击后是否自动消失
                .setOngoing(false)
                .setContentIntent(pendingIntent);


        Notification notification = builder.build();

        // Posting again with id 991 replaces any earlier charging notification rather than adding
        // a second.
        notificationManager.notify(991, notification);
    }
}
