/*
 * Stand-in for the push SDK's receiver base, which cannot be had here. It turns the push
 * service's two broadcasts into onBind (the channel id) and onMessage (a message's text). The
 * push cloud is not rebuilt: a run or a test delivers a message with sendBroadcast.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
        }
    }

    public abstract void onBind(Context context, String channelId);

    public abstract void onMessage(Context context, String message);
}
