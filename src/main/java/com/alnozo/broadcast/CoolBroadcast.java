package com.alnozo.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alnozo.appinfo.AppInfo;
import com.alnozo.service.CleanRamService;

import java.util.List;

/**
 * Receiver that binds CleanRamService on each broadcast, cleans in mode 1 and then cools the CPU on
 * every finished clean it is told about.
 */
public class CoolBroadcast extends BroadcastReceiver implements CleanRamService.RamCleanListener {

    private Context appContext;
    private CleanRamService cleanService;
    private ServiceConnection connection = new ServiceConnection() {
        // The listener is registered before startClean, so callbacks raised by the scan already
        // reach this receiver.
        public void onServiceConnected(ComponentName className, IBinder service) {
            cleanService = ((CleanRamService.LocalBinder) service).getService();
            cleanService.setListener(CoolBroadcast.this);
            if (cleanService != null) {
                cleanService.setMode(1);
                cleanService.startClean();

            }

        }

        // Unregister the listener before dropping the reference, so the service stops calling back
        // into this receiver.
        public void onServiceDisconnected(ComponentName className) {
            cleanService.setListener(null);
            cleanService = null;
        }
    };

    public void onReceive(Context context, Intent intent) {

        appContext = context;
        context.getApplicationContext().bindService(new Intent(context, CleanRamService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onScanStarted(Context context) {

    }

    /**
     * CPU cooling runs only while the service is bound; onServiceDisconnected sets the field to
     * null.
     */
    @Override
    public void onScanFinished(Context context, long freed) {
        if (this.cleanService != null)
            cleanService.coolCpu();
    }

    @Override
    public void onScanProgress(Context context, String key, String value) {

    }

    @Override
    public void onAppsFound(Context context, List<AppInfo> apps) {

    }

    @Override
    public void onScanCancelled(Context context) {

    }
}
