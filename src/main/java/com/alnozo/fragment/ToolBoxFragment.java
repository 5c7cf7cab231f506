/*
 * Shows the toolbox screen and sends every entry's tap through one click handler. Some entries
 * record a Google Analytics event and then open a screen, while others only show a toast. onCreate
 * caches the host activity, the application's tracker and the default preferences before
 * onCreateView attaches the listeners, so onClick can rely on those fields. Call-log backup needs
 * READ_CALL_LOG on API 23 and up; the request made with code 123 is answered in
 * onRequestPermissionsResult, which opens the same screen when the permission is granted. Each
 * resume logs a Facebook app event, sends a "SAVE_COMPLETE" broadcast and reports a screen view.
 */
package com.alnozo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.backup.call.LogCallActivity;
import com.alnozo.cleanify.R;
import com.alnozo.util.AppUtils;
import com.alnozo.ui.AppManagementActivity;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.ui.CoolerActivity;

/**
 * Acts as the listener for every toolbox entry, and onClick dispatches on the tapped view's id.
 */
public class ToolBoxFragment extends Fragment implements View.OnClickListener {
    /**
     * Only these five entries are kept as fields; the fan and backup views are looked up once in
     * onCreateView and not stored.
     */
    private LinearLayout batterySaver, managerApps, junkPicture, fileManager, largeFile;
    private Activity activity;
    /**
     * Each send through this tracker sits in its own try/catch, so an analytics failure never
     * stops the navigation or toast that follows.
     */
    private Tracker tracker;
    private SharedPreferences prefs;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batterySaver:
                // The event is sent before startActivity, and any exception is swallowed, so the
                // battery screen opens even when tracking fails.
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Toolbox Battery Saver")
                            .build());
                } catch (Exception ignored) {
                }
                Intent batteryIntent = new Intent(activity, BatterySaveActivity.class);
                startActivity(batteryIntent);
                break;
            // This entry only shows a fixed debug-style toast and sends no analytics event.
            case R.id.junk_picture:
                Toast.makeText(activity, "junk_picture", Toast.LENGTH_SHORT).show();

                break;
            case R.id.managerApps:
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Toolbox Application Manager")
                            .build());
                } catch (Exception ignored) {
                }
                Intent appIntent = new Intent(activity, AppManagementActivity.class);
                startActivity(appIntent);
                break;
            case R.id.fileManager:
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Toolbox Files Manager")
                            .build());
                } catch (Exception ignored) {
                }
                // File manager and large files record the tap but only show the "coming soon"
                // toast.
                Toast.makeText(activity, getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.largeFile:
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Toolbox Large Files")
                            .build());
                } catch (Exception ignored) {
                }
                Toast.makeText(activity, getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.fan:
                // The cooler screen opens only when AppUtils.canCoolNow allows it. Otherwise a
                // stable-device toast is shown and no analytics event is sent.
                boolean canCool=AppUtils.canCoolNow(getActivity());
                if(!canCool)
                {
                    Toast.makeText(getActivity(),getString(R.string.your_device_has_been_stable),Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Toolbox Cooler")
                            .build());
                } catch (Exception ignored) {
                }
                Intent coolerIntent = new Intent(activity, CoolerActivity.class);
                startActivity(coolerIntent);
                break;
            case R.id.backupCall:
                // The runtime check is needed only on API 23 (M) and up; older versions grant the
                // permission at install time, so the screen opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
                    if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(getActivity(), LogCallActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        // Calling the Fragment's requestPermissions delivers the answer to this
                        // fragment's onRequestPermissionsResult, which must check the same code
                        // 123.
                        requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 123);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LogCallActivity.class);
                    getActivity().startActivity(intent);
                }

                break;
            case R.id.backupSms:
                // The toast is shown before the tracking call, so it appears even if sending
                // throws.
                Toast.makeText(activity, getString(R.string.comingsoon), Toast.LENGTH_SHORT).show();
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Toolbox Backup SMS")
                            .build());
                } catch (Exception ignored) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here because onClick and the intents use it later; it is already
        // attached when onCreate runs.
        activity = getActivity();
        // The cast requires the application class to be MyApplication, or creation fails with
        // ClassCastException.
        tracker = ((MyApplication) activity.getApplication()).getTracker();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.layout_toolbox, container, false);
        batterySaver = rootView.findViewById(R.id.batterySaver);
        managerApps = rootView.findViewById(R.id.managerApps);
        junkPicture = rootView.findViewById(R.id.junk_picture);
        fileManager = rootView.findViewById(R.id.fileManager);
        largeFile = rootView.findViewById(R.id.largeFile);
        batterySaver.setOnClickListener(this);
        managerApps.setOnClickListener(this);
        junkPicture.setOnClickListener(this);
        fileManager.setOnClickListener(this);
        largeFile.setOnClickListener(this);
        (rootView.findViewById(R.id.fan)).setOnClickListener(this);
        (rootView.findViewById(R.id.backupCall)).setOnClickListener(this);
        (rootView.findViewById(R.id.backupSms)).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the call-log request is handled here; any other code goes no further than super.
        if (requestCode == 123) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial and shows the failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), LogCallActivity.class);
                startActivity(intent);
            } else {

                Toast.makeText(getActivity(), getString(R.string.requestpermisson_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failure in the Facebook logger is ignored, so the broadcast and screen view below
            // still run.
            AppEventsLogger.newLogger(getActivity()).logEvent("onResume Toolbox");

        } catch (Exception ignored) {

        }
        // An implicit broadcast with action "SAVE_COMPLETE" goes out on every resume, so any
        // receiver registered for that action hears it each time the screen comes back.
        Intent intent = new Intent("SAVE_COMPLETE");
        getActivity().sendBroadcast(intent);
        try {
            // The screen name is the fully qualified class name, e.g.
            // "com.alnozo.fragment.ToolBoxFragment".
            String className = getClass().getName();
            tracker.setScreenName(className);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ignored) {

        }

    }


}
