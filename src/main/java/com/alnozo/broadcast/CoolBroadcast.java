package com.alnozo.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alnozo.appinfo.AppInfo;
import com.alnozo.model.BroadcastReceiver;
import com.alnozo.service.CleanRamService;

import java.util.List;

/**
 * Receiver that, once bound to CleanRamService, scans with clean type 1 and then cools the CPU on
 * every clean tick it is told about.
 */
public class CoolBroadcast extends BroadcastReceiver implements CleanRamService.RamCleanListener {

    private Context appContext;
    private CleanRamService cleanService;
    private ServiceConnection connection = new ServiceConnection() {
        // The listener is registered before startScan, so callbacks raised by the scan already
        // reach this receiver.
        public void onServiceConnected(ComponentName className, IBinder service) {
            cleanService = ((CleanRamService.LocalBinder) service).getService();
            cleanService.setListener(CoolBroadcast.this);
            if (cleanService != null) {
                cleanService.setCleanType(1);
                cleanService.startScan();

            }

        }

        // Unregister the listener before dropping the reference, so the service stops calling back
        // into this receiver.
        public void onServiceDisconnected(ComponentName arg0) {
            cleanService.setListener((CleanRamService.RamCleanListener) null);
            cleanService = null;
        }
    };

    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        appContext = context;
    }

    @Override
    public void onCleanStart(Context context) {

    }

    /**
     * CPU cooling runs only while the service is bound; onServiceDisconnected sets the field to
     * null.
     */
    @Override
    public void onCleanTick(Context context, long available) {
        if (this.cleanService != null)
            cleanService.coolCpu();
    }

    @Override
    public void onCleanItem(Context context, String packageName, String processName) {

    }

    @Override
    public void onProcessesLoaded(Context context, List<AppInfo> info) {

    }

    @Override
    public void onCleanFinish(Context context) {

    }
}
