/*
 * Shows a charging device's status and pricing and lets the user pick one of six ports to start
 * charging. onCreate reads the device ID from the launching intent, prepares the intent for
 * ChargingActivity, and starts an asynchronous fetch of the device record. That fetch's callback
 * disables ports the server marks busy and, only when the device reports online, reveals the port
 * buttons, tip and ladder price text. A port click posts an order for that device and port; a
 * successful reply passes the returned order number to ChargingActivity and closes this screen.
 */
package com.selbetix.charger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class SelectidActivity extends Activity {

    String deviceId;             // 设备ID
    TextView statusText;         // 显示设备状态
    TextView tipText;            // 显示提示文字
    ImageView statusImage;       // 状态图标
    TextView ladderPriceText;    // 阶梯价格提示
    View rootView;
    /**
     * Set from the order-create reply and copied into chargingIntent as the order_sn extra just
     * before it is started.
     */
    String orderSn;
    /**
     * Becomes 1 on the UI thread once the device record reports status "online"; nothing in this
     * class sets it back to 0.
     */
    int onlineFlag = 0;
    /**
     * Built in onCreate with the device ID; createOrder adds the order number and starts it, so
     * onCreate must have run before any port click.
     */
    Intent chargingIntent = null;
    Intent serviceIntent = null;

    /**
     * Holds the six port buttons and stays hidden until the device record reports the device
     * online.
     */
    private LinearLayout portLayout;
    private Button portButton1;
    private Button portButton2;
    private Button portButton3;
    private Button portButton4;
    private Button portButton5;
    private Button portButton6;

    /**
     * Fetches one device record with the saved credentials and updates the port buttons, status
     * text and price text from it.
     */
    private void loadDeviceInfo(String deviceId) {
        // 获取设备信息
        SharedPreferences prefs = myApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing credentials fall back to the literal string "null", so the header is then sent
        // as "null null" rather than left out.
        String tokenType = prefs.getString("token_type", "null");
        String accessToken = prefs.getString("access_token", "null");

        OkHttpClient httpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .header("Authorization", tokenType + " " + accessToken)
                .url(AppConfig.baseUrl + "/api/devices/" + deviceId).build();
        Call call = httpClient.newCall(request);
        // OkHttp runs both callbacks on a background thread, which is why every view change below
        // is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myApplication.getContext(), "获取设备信息失败[1]", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any expected key missing from the reply throws JSONException, which is only
                    // logged, so the screen keeps its initial state and shows no message.
                    JSONObject result = new JSONObject(response.body().string());
                    if (result.getBoolean("status")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject portList = data.getJSONObject("ports");
                        JSONObject ladderPrice = data.getJSONObject("ladder_price");
                        JSONObject one = ladderPrice.getJSONObject("one");
                        JSONObject two = ladderPrice.getJSONObject("two");
                        JSONObject three = ladderPrice.getJSONObject("three");
                        JSONObject four = ladderPrice.getJSONObject("four");

                        // Builds four price lines from the four ladder tiers; e.g. tiers one {min
                        // 0, max 60, price 1} and two {min 61, max 120, price 2} give
                        // "0~60分钟1元，61~120分钟2元", the fourth tier shows only its start minute, and
                        // need_max_money is appended as a double, so 5 appears as "5.0".
                        final String priceText = new StringBuilder()
                                .append(one.getInt("min")).append("~").append(one.getInt("max")).append("分钟").append(one.getInt("price")).append("元，")
                                .append(two.getInt("min")).append("~").append(two.getInt("max")).append("分钟").append(two.getInt("price")).append("元").append("\n")
                                .append(three.getInt("min")).append("~").append(three.getInt("max")).append("分钟").append(three.getInt("price")).append("元，")
                                .append(four.getInt("min")).append("分钟后").append(four.getInt("price")).append("元").append("\n")
                                .append("使用前请先确认您的帐户余额不能少于").append(data.getDouble("need_max_money")).append("元").append("\n")
                                .append("因充电器过载意外中断或人为拔出插头，属正常扣费").append("\n")
                                .append("大功率电动车充电将双倍计价。").toString();
                        // A port value of 1 disables its button and any other value leaves it
                        // enabled; the six checks are independent, so one reply can disable
                        // several ports.
                        if (portList.getInt("p1") == 1) { // p1端口不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    portButton1.setEnabled(false); // 设置按钮不可用
                                }
                            });
                        }
                        if (portList.getInt("p2") == 1) { // p2端口不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    portButton2.setEnabled(false); // 设置按钮不可用
                                }
                            });
                        }
                        if (portList.getInt("p3") == 1) { // p3端口不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    portButton3.setEnabled(false); // 设置按钮不可用
                                }
                            });
                        }
                        if (portList.getInt("p4") == 1) { // p4端口不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    portButton4.setEnabled(false); // 设置按钮不可用
                                }
                            });
                        }
                        if (portList.getInt("p5") == 1) { // p5端口不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    portButton5.setEnabled(false); // 设置按钮不可用
                                }
                            });
                        }
                        if (portList.getInt("p6") == 1) { // p6端口不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    portButton6.setEnabled(false); // 设置按钮不可用
                                }
                            });
                        }

                        // Only the exact string "online" reveals the ports and prices; any other
                        // status leaves them hidden with no message, while the buttons disabled
                        // above stay disabled.
                        if (data.getString("status").equals("online")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onlineFlag = 1; // 标记设备在线
                                    statusText.setText("状态：匹配成功"); // 设置状态文字
                                    // 显示其他相关功能
                                    portLayout.setVisibility(View.VISIBLE);
                                    tipText.setVisibility(View.VISIBLE);
                                    ladderPriceText.setText(priceText);
                                    ladderPriceText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        // Reached when the reply's top-level status is false; the data object is
                        // not read in that case.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myApplication.getContext(), "设备故障！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the device serial, the port key (p1 to p6) and the source "android" to the order
     * endpoint, then either moves on to the charging screen or reports a failure.
     */
    private void createOrder(String deviceSn, String port) {
        // 读取登录凭证
        SharedPreferences prefs = myApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String tokenType = prefs.getString("token_type", "null");
        String accessToken = prefs.getString("access_token", "null");

        OkHttpClient httpClient = new OkHttpClient();
        final RequestBody formBody = new FormBody.Builder()
                .add("device_sn", deviceSn)
                .add("port", port)
                .add("source", "android").build();
        final Request request = new Request.Builder()
                .header("Authorization", tokenType + " " + accessToken)
                .url(AppConfig.baseUrl + "/api/orders/create").post(formBody).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network failures are only logged; the user sees no message and can tap a port
                // again.
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (result.getBoolean("status")) {
                        JSONObject data = result.getJSONObject("data");
                        // The server's order number is the only field read from data on success.
                        orderSn = data.getString("order_sn");
                        // 可以充电，转到充电界面
                        chargingIntent.putExtra("order_sn", orderSn);
                        startActivity(chargingIntent);
                        finish(); // 关闭选择插座页面
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myApplication.getContext(), "您的余额不足，请充值", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 点击插座创建订单
    View.OnClickListener portClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each button's view ID to the server's port key, cha1 to p1 through cha6 to p6;
            // any other ID does nothing.
            switch (v.getId()) {
                case R.id.cha1:
                    createOrder(deviceId, "p1");
                    break;
                case R.id.cha2:
                    createOrder(deviceId, "p2");
                    break;
                case R.id.cha3:
                    createOrder(deviceId, "p3");
                    break;
                case R.id.cha4:
                    createOrder(deviceId, "p4");
                    break;
                case R.id.cha5:
                    createOrder(deviceId, "p5");
                    break;
                case R.id.cha6:
                    createOrder(deviceId, "p6");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept in rootView before being set as the content view.
        rootView = getLayoutInflater().inflate( R.layout.activity_selectid,null);
        setContentView(rootView);

        // Resets ChargingActivity's static stopped flag to 0 each time this screen is created.
        ChargingActivity.stopped = 0; // 重置服务标识
        statusText = findViewById(R.id.tvtip); //设备状态标识
        tipText = findViewById(R.id.tvtip2); //提示文字
        statusImage = findViewById(R.id.imageView4); //图标
        ladderPriceText = findViewById(R.id.ladder_price); //阶梯价格
        Intent intent = getIntent();
        // The deviceID extra is this screen's only input: it drives the device fetch, both intents
        // and every order request.
        deviceId = intent.getStringExtra("deviceID");
        Log.d("设备号", deviceId);
        // 创建充电页面并传入参数
        chargingIntent = new Intent(SelectidActivity.this, ChargingActivity.class);
        // ChargingActivity receives the same device ID here, and later the order number from
        // createOrder.
        chargingIntent.putExtra("deviceID", deviceId);
        // 创建服务Intent并传入参数
        serviceIntent = new Intent(SelectidActivity.this, myService.class);
        serviceIntent.putExtra("deviceID", deviceId);
        // 加载设备信息
        loadDeviceInfo(deviceId);


        // These lookups follow the fetch start without racing it, because the fetch's view updates
        // are posted to the UI thread and so cannot run until onCreate has returned.
        portLayout = findViewById(R.id.chazuo);
        // 为插座按钮设置监听器
        portButton1 = findViewById(R.id.cha1);
        portButton2 = findViewById(R.id.cha2);
        portButton3 = findViewById(R.id.cha3);
        portButton4 = findViewById(R.id.cha4);
        portButton5 = findViewById(R.id.cha5);
        portButton6 = findViewById(R.id.cha6);
        // All six buttons share one listener, which tells them apart by view ID.
        portButton1.setOnClickListener(portClickListener);
        portButton2.setOnClickListener(portClickListener);
        portButton3.setOnClickListener(portClickListener);
        portButton4.setOnClickListener(portClickListener);
        portButton5.setOnClickListener(portClickListener);
        portButton6.setOnClickListener(portClickListener);
    }
}
