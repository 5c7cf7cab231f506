/*
 * Receiver whose onReceive does nothing, so the broadcasts it gets have no effect.
 */
package com.alnozo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootComplete extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
