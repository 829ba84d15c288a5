/*
 * When the process starts, stores the application context in a static field and starts the push
 * service. After that, any class can reach a context through getAppContext or getContext, which
 * return the same object.
 */
package com.selbetix.charger;

import android.app.Application;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;

/**
 * Holds the application context for the screens' toasts and preferences, and starts the push
 * service so that MyPushMessageReceiver gets its channel id.
 */
public class myApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the push service starts. Both getters return null if they are called before
        // onCreate.
        context = getApplicationContext();
        PushManager.startWork(context);
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
