package com.alnozo.model;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's receivers. Subclasses call {@code super.onReceive}; it does nothing of its own.
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
