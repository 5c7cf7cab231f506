/*
 * Runs a one-shot RAM boost with no layout. If AppUtils.canCleanNow refuses, it shows a toast and
 * finishes. Otherwise it binds CleanRamService, and the connection sets mode 0 and starts a scan.
 * onAppsFound totals the found sizes, reports the total to the service and asks it to clean those
 * apps, and onScanFinished closes the activity. onResume sends a screen view named after the class
 * to the application's analytics tracker and ignores any error it raises.
 */
package com.alnozo.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.service.CleanRamService;
import com.alnozo.util.AppUtils;

import java.util.List;

/**
 * Boosts RAM through CleanRamService and closes once memory has been freed.
 */
public class BoostActivity extends Activity implements CleanRamService.RamCleanListener{

    private CleanRamService cleanRamService;
    private Tracker tracker;
    /**
     * Flow: mode 0, then scan. onAppsFound asks the service to clean, and onScanFinished closes
     * the activity.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before the scan starts so the scan's callbacks arrive here.
            cleanRamService = ((CleanRamService.LocalBinder) service).getService();
            cleanRamService.setListener(BoostActivity.this);
            if (cleanRamService != null) {
             cleanRamService.setMode(0);
                cleanRamService.startScan();
             }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
           cleanRamService.setListener(null);
            cleanRamService = null;
        }
    };

    @Override
    public void onScanStarted(Context context) {

    }

    @Override
    public void onScanFinished(Context context, long freed) {

        finish();

    }

    @Override
    public void onScanProgress(Context context, String key, String value) {

    }

    /**
     * This is a field and is never reset, so a second onAppsFound in the same instance adds to
     * the earlier total. Sizes 10 and 20 give 30.
     */
    long totalSize = 0;
    @Override
    public void onAppsFound(Context context, List<AppInfo> cachedApps) {

        for(int i = 0;i<cachedApps.size();i++)
        {
            totalSize +=cachedApps.get(i).size ;
        }
        // setCleanedSize receives the running total before cleanApps is called with the same list.
        cleanRamService.setCleanedSize(totalSize);
        cleanRamService.cleanApps(cachedApps);
    }

    @Override
    public void onScanCancelled(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When cleaning is refused, no binding is made. The try in onDestroy absorbs the exception
        // from unbinding a connection that was never bound.
        if(!AppUtils.canCleanNow(BoostActivity.this))
        {
            Toast.makeText(BoostActivity.this,getString(R.string.your_device_has_been_stable),Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            bindService(new Intent(this, CleanRamService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // Obtain the shared Tracker instance.
            MyApplication application = (MyApplication) getApplication();
            tracker = application.getTracker();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            // Wrapped because unbindService throws when this connection is not bound, as in the
            // early-finish branch of onCreate.
            unbindService(this.serviceConnection);
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            String name = this.getClass()
                    .getName();

            // Any exception is caught, including one from a tracker that was never set, so
            // tracking cannot interrupt the boost.
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            // Ignore
        }
    }
}
