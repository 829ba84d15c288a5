/*
 * Stand-in for the push SDK's PushManager, which cannot be had here. startWork binds the app to
 * the push service: it gives the app's receiver a channel id, made once and kept for the install.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static void startWork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("channel_id", channelId).commit();
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
    }
}
