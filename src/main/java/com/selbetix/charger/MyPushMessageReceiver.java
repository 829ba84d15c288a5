/*
 * Handles push callbacks. onBind records the channel id in a static field that registration later
 * sends to the backend. onMessage parses a JSON bill, keeps its three values in static fields and
 * opens ChargefullActivity to show them.
 */
package com.selbetix.charger;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the push channel id that registration sends, and turns the backend's charge-finished
 * message into the bill that ChargefullActivity shows.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    /**
     * Null until onBind runs. Registration sends whatever value is here at that moment.
     */
    static String channelId;
    // 充电时长（分钟）、实付金额、余额
    static String duration;
    static String realPayMoney;
    static String balance;

    @Override
    public void onBind(Context context, String channelId) {
        Log.d("push", "onBind: " + channelId);
        MyPushMessageReceiver.channelId = channelId;
    }

    @Override
    public void onMessage(Context context, String message) {
        Log.d("push", "onMessage: " + message);
        try {
            JSONObject body = new JSONObject(message);
            // All three keys are required. If a later one is missing, the fields already set keep
            // their new values and no screen opens.
            duration = body.getString("duration");
            realPayMoney = body.getString("real_pay_money");
            balance = body.getString("balance");
            // 打开账单页面
            Intent intent = new Intent(context, ChargefullActivity.class);
            // A receiver's context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
