/*
 * Receiver with an empty onReceive; SuppressLint("NewApi") only silences API-level lint checks on
 * that method.
 */
package com.alnozo.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSBroadCastReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(final Context context, Intent intent) {

    }
}
