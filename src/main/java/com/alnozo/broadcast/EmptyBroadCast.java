/*
 * Receiver whose onReceive is empty, so any broadcast it gets is ignored.
 */
package com.alnozo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyBroadCast extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {

    }
}
