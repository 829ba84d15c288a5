/*
 * A Service with no behaviour of its own: onBind returns null, so binding to it yields no
 * interface.
 */
package com.selbetix.charger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain service declared in the manifest. SelectidActivity builds an intent for it, but nothing
 * starts it yet.
 */
public class myService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
