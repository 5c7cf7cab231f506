/*
 * Lists apps found by a scan in a bound CleanRamService, lets the user pick some, and on the clean
 * button opens each chosen app's system details screen while a floating guide service runs.
 * Binding in onCreate triggers the scan. The service reports back through the RamCleanListener
 * callbacks, and onAppsFound fills apps, builds the adapter and reveals the layout. The adapter is
 * given a handler whose every message calls refreshSelectedApps, which rebuilds the static
 * selectedApps list and the estimated time saved. An "EMPTY_LISTVIEW" broadcast clears the adapter
 * and, when apps is empty, disables the button and resets the accessibility click count.
 */
package com.alnozo.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnozo.adapter.ProcessAdapter;
import com.alnozo.ads.AdManager;
import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.service.AccessibilityService;
import com.alnozo.service.CleanRamService;
import com.alnozo.service.FloatingViewAccessibilityService;
import com.alnozo.service.FloatingViewAccessibilityServiceOpen;
import com.alnozo.util.AppState;
import com.alnozo.util.AppUtils;
import com.alnozo.util.DateFormatter;
import com.alnozo.widget.TextViewRobotoRegular;
import com.alnozo.widget.TextViewSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BatterySaveActivity extends AppCompatActivity implements View.OnClickListener,
        CleanRamService.RamCleanListener {

    private Toolbar toolbar;
    private ProcessAdapter adapter;
    private RelativeLayout rootLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private TextViewRobotoRegular appCountView;
    /**
     * Static and shared. onAppsFound replaces the list object, so a reference taken earlier
     * keeps pointing at the old list.
     */
    public static List<AppInfo> selectedApps = new ArrayList<>() ;
    private Button cleanButton;
    private TextViewSize timeRemainingView;
    private TextViewSize timeSaveView;
    private TextViewRobotoRegular scanAppNameView;
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * These are set once in onCreate. memorySaved is total minus available, so a total of 4000
     * with 1500 available gives 2500.
     */
    private long memoryBefore, memoryTotal, memorySaved;
    /**
     * The editor records the clean time under "last_hibernate" when the clean button takes the
     * enabled-accessibility branch.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Context context;
    private boolean isCleaning = false;
    private CleanRamService cleanRamService;
    /**
     * Every message is handled the same way, whatever its content, by recomputing the selection.
     * The adapter receives this handler in onAppsFound.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            refreshSelectedApps();

        }
    };

    /**
     * Scanning starts as soon as the service binds. Results come back through the listener
     * callbacks, ending in onAppsFound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before prepareScan and startScan so that the scan's callbacks
            // reach this activity.
            cleanRamService = ((CleanRamService.LocalBinder) service).getService();
            cleanRamService.setListener(BatterySaveActivity.this);
            cleanRamService.prepareScan();
            cleanRamService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanRamService.setListener(null);
            cleanRamService = null;
        }
    };

    /**
     * Builds an intent for the system's per-app details screen. From API 9 the standard settings
     * action is used with a "package" scheme URI holding the name. Below that, the settings
     * component is named directly and the package goes in an extra, keyed "pkg" on API 8 and by
     * the longer key otherwise. The given context starts the activity; in this class it is always
     * this activity.
     */
    public static void openAppDetails(Context context, String packageName)
    {
        Intent intent = new Intent();
        final int apilevel = android.os.Build.VERSION.SDK_INT;
        if (apilevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            final String pkgExtraKey = (apilevel == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(pkgExtraKey, packageName);
        }
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
            context = this;
            // Binding here starts the scan through serviceConnection. BIND_AUTO_CREATE creates the
            // service if it is not already running.
            bindService(new Intent(context, CleanRamService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            // Any exception in the setup below is caught and shown as a short toast, and onCreate
            // then returns normally.
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefsEditor = prefs.edit();
                setContentView(R.layout.activity_battery_save);
                rootLayout = (RelativeLayout) findViewById(R.id.root);
                toolbar = (Toolbar) findViewById(R.id.tool_bar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                recyclerView = (RecyclerView) findViewById(R.id.lvProcess);
                emptyView = (TextView) findViewById(R.id.empty_view);
                appCountView = (TextViewRobotoRegular) findViewById(R.id.countApp);
                scanAppNameView = (TextViewRobotoRegular) findViewById(R.id.appNameScan);
                timeRemainingView = (TextViewSize) findViewById(R.id.timeRemaining);
                timeSaveView = (TextViewSize) findViewById(R.id.timeSave);
                cleanButton = (Button) findViewById(R.id.btnClean);
                cleanButton.setOnClickListener(this);
                memoryBefore = AppUtils.getAvailableMemory(BatterySaveActivity.this);
                memoryTotal = AppUtils.getTotalMemory(BatterySaveActivity.this);
                // Worked example: a total of 4000 with 1500 available leaves memorySaved at 2500.
                memorySaved = memoryTotal - memoryBefore;


                AdManager adManager = new AdManager(BatterySaveActivity.this);
                RelativeLayout adscontainer = (RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl);
                adManager.loadBanner(adscontainer);
                // The receiver is kept in a field so that onDestroy can unregister it.
                receiver = new BatterySaveReceiver();
                IntentFilter intentFilter = new IntentFilter("EMPTY_LISTVIEW");
                registerReceiver(receiver, intentFilter);
                // Picks one of four icons by level: up to 25, up to 50, up to 75, and above 75.
                // For example, 60 selects battery_75 and exactly 75 also selects battery_75.
                float batteryLevel = AppUtils.getBatteryLevel(this);
                if (batteryLevel <= 25) {
                    ImageView battery = (ImageView) findViewById(R.id.imgBattery);
                    battery.setImageResource(R.drawable.battery_0);
                } else if (batteryLevel > 25 && batteryLevel <= 50) {
                    ImageView battery = (ImageView) findViewById(R.id.imgBattery);
                    battery.setImageResource(R.drawable.battery_50);
                } else if (batteryLevel > 50 && batteryLevel <= 75) {
                    ImageView battery = (ImageView) findViewById(R.id.imgBattery);
                    battery.setImageResource(R.drawable.battery_75);
                } else {
                    ImageView battery = (ImageView) findViewById(R.id.imgBattery);
                    battery.setImageResource(R.drawable.battery_100);
                }
                // The float level is truncated before the multiply, so 60.9 becomes 60 and
                // formatDuration receives 1200.
                timeRemainingView.setText(DateFormatter.formatDuration((int)batteryLevel * 20));

            } catch (Exception ex) {
                Toast.makeText(this, "" + ex.toString(), Toast.LENGTH_SHORT).show();
            }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {
        // Each unbind is in its own try, so an exception from one, such as unbinding a connection
        // that is not bound, does not stop the receiver from being unregistered or super.onDestroy
        // from running.
        try
        {
            unbindService(this.serviceConnection);
        }catch (Exception e){}
        // receiver is still null only if onCreate threw before it was created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        try
        {
            if(serviceConnection != null) {
                unbindService(this.serviceConnection);
            }
        }catch (Exception e){}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {

            case android.R.id.home: {
                finish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Sends "SAVE_COMPLETE" on every resume. On the first resume no scan result has arrived
        // yet, so apps is empty and the empty view shows.
        sendBroadcast(new Intent("SAVE_COMPLETE"));
        if (apps.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }

    }

    /**
     * Clears and refills the shared static list in place with the apps whose checked flag is set,
     * so repeated calls never duplicate entries. Time saved is 8 per selected app, so 3 checked
     * apps pass 24 to formatDuration.
     */
    public void refreshSelectedApps() {
        selectedApps.clear();
        selectedCount = 0;
        for (AppInfo app : apps) {
            if (app.checked) {
                selectedApps.add(app);
                selectedCount++;
            }
        }
        timeSaveView.setText(DateFormatter.formatDuration(selectedCount * 8));
    }

    @Override
    public void onScanStarted(Context context) {
        // While this is true, onBackPressed ignores back; onAppsFound resets it.
        isCleaning = true;
    }

    @Override
    public void onScanFinished(Context context, long freed) {

    }

    @Override
    public void onScanProgress(Context context, String key, String value) {
        // Checking which key is scanned.
        if (key.equals("name")) {
            // Only the "name" key changes the screen; the "size" key and any other key leave it as
            // is.
            scanAppNameView.setText(getString(R.string.scanning) + value);
        } else if (key.equals("size")) {

        }
    }

    @Override
    public void onAppsFound(Context context, List<AppInfo> foundApps) {
        // Found apps are copied into the existing apps list instead of replacing it, so the field
        // keeps the same list object that the adapter is then given.
        apps.clear();
        for (AppInfo app : foundApps) {
           apps.add(app);
        }
        // selectedApps starts as a fresh list of every found app. refreshSelectedApps below clears
        // it and keeps only the checked ones.
        selectedApps = new ArrayList<>(apps);
        // A new adapter is built for each scan result and handed the handler, so its messages
        // re-run refreshSelectedApps. Items are ordered by app name.
        adapter = new ProcessAdapter(handler, BatterySaveActivity.this);
        adapter.setItems(BatterySaveActivity.this, apps, ProcessAdapter.ProcessSortOrder.APP_NAME, "");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BatterySaveActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshSelectedApps();

        // With nothing found, the button is disabled. The else branch does not re-enable it, so it
        // keeps whatever state it had.
        if (apps.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            cleanButton.setEnabled(false);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The count shows foundApps.size(), which equals apps.size() after the copy above.
        appCountView.setText(foundApps.size() + "");
        scanAppNameView.setText(getString(R.string.app_using_battery));
        // The root layout is set visible here, once results have arrived.
        rootLayout.setVisibility(View.VISIBLE);
        // The status bar flags and colour call are applied only on Lollipop and later; older
        // devices keep the window as it is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_color_battery));
        }
        // The service is told the scan is done, then the back key is allowed again.
        cleanRamService.finishScan();
        isCleaning=false;
    }

    @Override
    public void onScanCancelled(Context context) {

    }

    @Override
    public void onBackPressed() {

        // Back is ignored while a scan runs. The toolbar's up arrow still finishes the activity
        // through onOptionsItemSelected.
        if (!isCleaning) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClean:
                // Chọn country
                Locale currentLocale = Locale.getDefault();
                String language = currentLocale.getLanguage();
                Resources res = getResources();
                String[] countryEntries = res.getStringArray(R.array.country);
                // Each entry is split on commas. When its first field equals the current language
                // code, fields 1 and 2 become AccessibilityService's button texts, so a matching
                // entry needs at least three fields. Every entry is visited, so if two entries
                // share a language the later one wins. labels is left holding the last entry
                // split.
                for(int i=0;i<countryEntries.length;i++)
                {
                    AccessibilityService.labels = countryEntries[i].split(",");
                    if(AccessibilityService.labels[0].equals(language))
                    {
                        AccessibilityService.firstButtonText = AccessibilityService.labels[1];
                        AccessibilityService.secondButtonText = AccessibilityService.labels[2];
                    }
                }
                // Clean ram
                if(Build.VERSION.SDK_INT <= 19) {
                    // On API 19 and below, a separate connection starts the clean in mode 0 as
                    // soon as it binds, then lets go; the screen's own binding keeps the service.
                    ServiceConnection cleanConnection = new ServiceConnection() {

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            cleanRamService = ((CleanRamService.LocalBinder) service).getService();
                            cleanRamService.setListener(BatterySaveActivity.this);
                            if (cleanRamService != null) {
                                cleanRamService.setMode(0);
                                cleanRamService.startClean();
                            }
                            unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            cleanRamService.setListener(null);
                            cleanRamService = null;
                        }
                    };
                    Intent intent = new Intent(this, CleanRamService.class);
                    bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);
                }
                // If the accessibility service is not enabled, the user is sent to the system
                // accessibility settings with the guide overlay started. No details screen opens
                // on that press.
                if(!AppUtils.isAccessibilityServiceEnabled(this,"com.alnozo.cleanify/com.alnozo.service.AccessibilityService"))
                {
                    // Open ra giao diện accessibility
                    Intent accessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(accessibilitySettingsIntent);

                    // Mở floating icon chỉ dẫn
                    Intent floatingIntent = new Intent(this, FloatingViewAccessibilityServiceOpen.class);
                    startService(floatingIntent);
                }
                else {

                    // finish only schedules closing, so the loop below still runs. It opens one
                    // details screen per selected app.
                    this.finish();
                    AppState.enabled = true;
                    // Uses selectedApps as last rebuilt by refreshSelectedApps, so only checked
                    // apps are opened, one details screen each; an empty selection opens none.
                    for (AppInfo app : selectedApps) {
                        openAppDetails(this, app.packageName);
                    }
                    // Mở floating icon chỉ dẫn
                    Intent floatingIntent = new Intent(this, FloatingViewAccessibilityService.class);
                    startService(floatingIntent);

                    // The time is stored in milliseconds. commit writes it synchronously before
                    // the button handler returns.
                    prefsEditor.putLong("last_hibernate",System.currentTimeMillis());
                    prefsEditor.commit();
                }
                break;


            default:
                break;

    }
}

    private BatterySaveReceiver receiver;

    /**
     * Static, so every instance shares it. Only refreshSelectedApps writes it.
     */
    private static int selectedCount;

    /**
     * Registered in onCreate for "EMPTY_LISTVIEW" and unregistered in onDestroy. It is registered
     * without a handler, so onReceive runs on the main thread.
     */
    class BatterySaveReceiver extends BroadcastReceiver {

        public BatterySaveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects onAppsFound to have run, because the adapter is created there. The empty
            // check that follows reads this activity's apps list.
            adapter.clearItems();
            if (apps.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                cleanButton.setEnabled(false);
                AccessibilityService.clickTotal = 0;
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }


}
