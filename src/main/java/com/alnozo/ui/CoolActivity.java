/*
 * Runs a one-shot RAM clean with no list on screen. onCreate asks AppUtils.canCoolNow: if it
 * returns false, a toast is shown and the activity closes; otherwise it binds CleanRamService. On
 * connection the service gets this activity as listener, mode 1 and startClean. Its onScanFinished
 * callback closes the activity, and onDestroy unbinds.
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
 * Activity to cool down the device
 */
public class CoolActivity extends Activity implements CleanRamService.RamCleanListener {

    private Tracker tracker;
    private CleanRamService ramService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ramService = ((CleanRamService.LocalBinder) iBinder).getService();
            ramService.setListener(CoolActivity.this);
            if (ramService != null) {
                // Mode 1 is set before startClean. Cleaning starts as soon as the service connects,
                // and no list is shown.
                ramService.setMode(1);
                ramService.startClean();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ramService.setListener(null);
            ramService = null;

        }
    };


    @Override
    public void onScanStarted(Context context) {

    }

    @Override
    public void onScanFinished(Context context, long freed) {
        // Finishing here leads to onDestroy, which unbinds the service.
        finish();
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

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // When cooling is refused, bindService never runs and tracker stays null. The unbind in
        // onDestroy then throws, and the exception is swallowed.
        if (!AppUtils.canCoolNow(this)) {
            Toast.makeText(this, getString(R.string.your_device_has_been_stable), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = new Intent(this, CleanRamService.class);
            bindService(intent, connection, BIND_AUTO_CREATE);
            tracker = ((MyApplication) getApplication()).getTracker();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws when nothing was bound, the case where canCoolNow returned
            // false.
            unbindService(connection);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failure here, such as a null tracker, is ignored.
        try {
            String name = getClass().getName();
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }
}
