/*
 * Adds nothing to the Service defaults; onBind returns null, so it cannot be bound.
 */
package com.alnozo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceSms extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
