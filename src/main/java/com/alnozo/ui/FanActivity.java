/*
 * Runs a scan of running apps through CleanRamService while showing a battery temperature header
 * like the cooler screen. onCreate binds the service, and the connection callback registers this
 * activity as its listener and starts the scan. The service then reports progress into the scan
 * label and delivers the found apps to onAppsFound, which builds the list and restores the
 * temperature-coloured status bar. The checked selection lives in the static scannedApps and
 * selectedCount fields. They are rebuilt whenever the adapter sends the handler a message, and the
 * clean button hands that selection back to the service. Back presses are ignored while a scan is
 * running.
 */
package com.alnozo.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnozo.adapter.ProcessAdapter;
import com.alnozo.ads.AdManager;
import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.service.AccessibilityService;
import com.alnozo.service.CleanRamService;
import com.alnozo.util.AppUtils;
import com.alnozo.util.TemperatureHelper;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.ArrayList;
import java.util.List;

public class FanActivity extends AppCompatActivity implements View.OnClickListener, CleanRamService.RamCleanListener {
    private Context context;
    private TextView emptyView;
    private RecyclerView appRecycler;
    /**
     * This list is owned by the activity. onAppsFound refills it, and the adapter, the selection
     * rebuild and the empty-view checks all read it.
     */
    private List<AppInfo> appList = new ArrayList<>();
    private TextViewRobotoRegular scanLabel, appCountView;
    private Button cleanButton;
    /**
     * Set by onScanStarted and cleared at the end of onAppsFound; onBackPressed reads it to block
     * leaving mid-scan.
     */
    private boolean scanning = false;
    private ScanReceiver scanReceiver;
    /**
     * Because this field is static, it outlives the activity instance. It first holds a copy of
     * every found app, and refreshSelectedApps then narrows it to the checked ones.
     */
    public static List<AppInfo> scannedApps = new ArrayList<>();
    private ProcessAdapter appAdapter;
    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    private int[] colors;
    /**
     * Computed in onCreate from the temperature level and applied to the status bar only after the
     * scan results arrive.
     */
    private int statusBarColor;
    private float temperature;

    // Maps a digit character to its drawable; any other character shows the dot.
    public int getDigitDrawable(int digit) {
        // The char arguments widen to their codes here too, so '.' and '-' fall through to the
        // dot.
        int id = R.drawable.temp_dot;
        switch (digit) {
            case '0':
                id = R.drawable.temp_0;
                break;
            case '1':
                id = R.drawable.temp_1;
                break;
            case '2':
                id = R.drawable.temp_2;
                break;
            case '3':
                id = R.drawable.temp_3;
                break;
            case '4':
                id = R.drawable.temp_4;
                break;
            case '5':
                id = R.drawable.temp_5;
                break;
            case '6':
                id = R.drawable.temp_6;
                break;
            case '7':
                id = R.drawable.temp_7;
                break;
            case '8':
                id = R.drawable.temp_8;
                break;
            case '9':
                id = R.drawable.temp_9;
                break;

        }
        return id;
    }

    /**
     * Any message, whatever its content, rebuilds the checked selection. The adapter gets this
     * handler in onAppsFound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshSelectedApps();
        }
    };
    /**
     * Always equals the size of scannedApps after refreshSelectedApps runs.
     */
    private static int selectedCount;

    public void refreshSelectedApps() {
        // The list is cleared first, so apps that were unchecked since the last pass drop out. The
        // rebuilt selection keeps the order of appList.
        scannedApps.clear();
        selectedCount = 0;
        for (AppInfo a : appList) {
            if (a.checked) {
                scannedApps.add(a);
                selectedCount++;
            }
        }
    }

    @Override
    public void onScanStarted(Context context) {
        // Until onAppsFound resets this, onBackPressed does nothing.
        scanning = true;

    }

    @Override
    public void onScanFinished(Context context, long freed) {

    }

    @Override
    public void onScanProgress(Context context, String key, String value) {
        // key must be non-null. A "name" update appends the value to the scanning string, while
        // "size" updates are accepted but change nothing.
        if (key.equals("name")) {
            scanLabel.setText(getString(R.string.scanning) + value);
        } else if (key.equals("size")) {
        }

    }

    @Override
    public void onAppsFound(Context context, List<AppInfo> apps) {
        // The entries are copied into the activity's own list, so appList never becomes the
        // caller's list object.
        appList.clear();
        for (AppInfo app : apps) {
            appList.add(app);
        }
        // This starts as all found apps, then refreshSelectedApps below narrows it to those whose
        // checked flag is set.
        scannedApps = new ArrayList<>(appList);
        // Passing the handler lets the adapter's messages trigger refreshSelectedApps as boxes are
        // toggled.
        appAdapter = new ProcessAdapter(handler, this);
        appAdapter.setItems(this, appList, ProcessAdapter.ProcessSortOrder.APP_NAME, "");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        appRecycler.setLayoutManager(layoutManager);
        appRecycler.setAdapter(appAdapter);
        refreshSelectedApps();
        // With no apps found, the clean button is disabled so an empty selection can't be sent to
        // the service.
        if (appList.isEmpty()) {
            appRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            cleanButton.setEnabled(false);

        } else {
            appRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The count shows every app the service reported, not just the selected ones.
        appCountView.setText("" + apps.size());
        scanLabel.setText(getString(R.string.app_give_hot));
        rootLayout.setVisibility(View.VISIBLE);
        // Until this point the status bar stays black from onCreate. It takes the temperature
        // colour only once results are on screen, and only on API 21 and above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        cleanService.finishScan();
        scanning = false;
    }

    @Override
    public void onScanCancelled(Context context) {

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a scan is in progress, so the activity can't be closed before
        // onAppsFound runs.
        if (!scanning) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClean:
                // The mode is set before cleanApps receives the current selection. The screen then
                // finishes without waiting for a result.
                cleanService.setMode(0);
                cleanService.cleanApps(scannedApps);
                finish();
                break;
        }
    }

    /**
     * For any broadcast, this receiver empties the adapter and then updates the list and empty
     * views from the activity's appList. When that list is empty, it also disables the clean
     * button and zeroes the click counter kept by AccessibilityService.
     */
    class ScanReceiver extends BroadcastReceiver {
        FanActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.appAdapter.clearItems();


            if (activity.appList.isEmpty()) {
                activity.appRecycler.setVisibility(View.GONE);
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.cleanButton.setEnabled(false);
                AccessibilityService.clickTotal = 0;
            } else {
                activity.appRecycler.setVisibility(View.VISIBLE);
                activity.emptyView.setVisibility(View.GONE);

            }
        }

    }

    private CleanRamService cleanService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder gives direct access to the service object in this process.
            cleanService = ((CleanRamService.LocalBinder) service).getService();
            // The listener is registered before the scan starts so that the first progress
            // callbacks reach this activity.
            cleanService.setListener(FanActivity.this);
            cleanService.prepareScan();
            cleanService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is removed before the reference is dropped, so the service stops
            // calling into this activity.
            cleanService.setListener(null);
            cleanService = null;
        }
    };
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // At least three colours are needed, because the temperature level indexes this array in
        // the same way as on the cooler screen.
        colors = getResources().getIntArray(R.array.color_bg_cooler);
        // Binding is asynchronous, and onServiceConnected is delivered on the main thread after
        // onCreate returns. That is why the views assigned further down are in place before scan
        // callbacks use them.
        bindService(new Intent(context, CleanRamService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        if (AppUtils.isLollipop()) {

            // The status bar stays black while scanning; onAppsFound later switches it to
            // statusBarColor.
            AppUtils.setStatusBarColor(this, Color.BLACK);
        }
        // Any exception during setup is shown as a toast instead of closing the screen. Fields
        // assigned before the failure keep their values.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefsEditor = prefs.edit();
            setContentView(R.layout.activity_list_cooler);
            rootLayout = (RelativeLayout) findViewById(R.id.root);
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            appRecycler = (RecyclerView) findViewById(R.id.lvProcess);
            emptyView = (TextView) findViewById(R.id.empty_view);
            appCountView = (TextViewRobotoRegular) findViewById(R.id.countApp);
            scanLabel = (TextViewRobotoRegular) findViewById(R.id.appNameScan);
            cleanButton = (Button) findViewById(R.id.btnClean);
            cleanButton.setOnClickListener(this);
            AdManager adManager = new AdManager(this);
            adManager.loadBanner((RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl));
            // As on the cooler screen, this reads the sticky battery broadcast without leaving a
            // receiver registered.
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {
                // Battery temperature is reported in tenths of a degree Celsius.
                temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;


                int level = 0;

                if (temperature <= 30) {
                    level = 0;
                } else if (30 < temperature && temperature <= 37) {
                    level = 1;
                } else if (temperature > 37) {
                    level = 2;
                }
                // Kept so onAppsFound can apply the same colour to the status bar.
                statusBarColor = colors[level];
                LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title);
                titleLayout.setBackgroundColor(colors[level]);
                // The digit drawing follows the same rules as the cooler screen: two or three
                // Fahrenheit characters, or the first four characters of the Celsius float.
                if (!TemperatureHelper.isCelsius(this)) {
                    ImageView unitImage = (ImageView) findViewById(R.id.c);
                    unitImage.setImageResource(R.drawable.ic_temp_fahrenheit);
                    int fahrenheit = (int) TemperatureHelper.celsiusToFahrenheit(temperature);
                    char[] digits = new String("" + fahrenheit).toCharArray();
                    if (digits.length == 2) {
                        ((ImageView) findViewById(R.id.t1)).setImageResource(getDigitDrawable(digits[0]));
                        ((ImageView) findViewById(R.id.t2)).setImageResource(getDigitDrawable(digits[1]));
                    } else if (digits.length == 3) {
                        ((ImageView) findViewById(R.id.t1)).setImageResource(getDigitDrawable(digits[0]));
                        ((ImageView) findViewById(R.id.t2)).setImageResource(getDigitDrawable(digits[1]));
                        ((ImageView) findViewById(R.id.t3)).setImageResource(getDigitDrawable(digits[2]));
                    }
                } else {
                    ImageView unitImage = (ImageView) findViewById(R.id.c);
                    unitImage.setImageResource(R.drawable.ic_temp_celsius);
                    char[] digits = new String("" + temperature).toCharArray();
                    if (digits.length >= 4) {
                        ((ImageView) findViewById(R.id.t1)).setImageResource(getDigitDrawable(digits[0]));
                        ((ImageView) findViewById(R.id.t2)).setImageResource(getDigitDrawable(digits[1]));
                        ((ImageView) findViewById(R.id.t3)).setImageResource(getDigitDrawable(digits[2]));
                        ((ImageView) findViewById(R.id.t4)).setImageResource(getDigitDrawable(digits[3]));
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // unbindService throws IllegalArgumentException when the connection is not bound. The
        // empty catches let teardown continue to super.onDestroy.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
        // The receiver is unregistered only if one was created.
        if (scanReceiver != null)
            unregisterReceiver(scanReceiver);
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action "EXIT" is broadcast each time this screen resumes.
        sendBroadcast(new Intent("EXIT"));
        // On the first resume appList is still empty, so the empty view shows until onAppsFound
        // fills the list.
        if (appList.isEmpty()) {
            appRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            appRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }
    }

}
