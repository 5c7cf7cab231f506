/*
 * Shows device details in sections for chipset, battery, display, telephony, wifi, Android OS,
 * Java VM and the device itself. onCreate looks up every value view and passes each section's
 * views to a SystemInfoPopulator method that fills them once. Only uptime and the CPU frequency
 * text are refreshed: onResume sends an analytics screen view, then starts a Timer whose task
 * fires every second and posts an empty message to the handler, which rewrites those two views on
 * the main thread. onPause cancels the timer and its task, and the next onResume creates new ones.
 */
package com.alnozo.systeminfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.cleanify.R;
import com.alnozo.systeminfo.display.SystemInfoPopulator;
import com.alnozo.systeminfo.display.info.CpuInfo;
import com.alnozo.systeminfo.display.info.DeviceInfo;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.Timer;
import java.util.TimerTask;

public class SystemInfoActivity extends AppCompatActivity {

    // Refreshes the values that change over time
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Both views are looked up in onCreate, before onResume starts the timer, so they are
            // set by the first message; every other view keeps what SystemInfoPopulator wrote
            // once.
            deviceUptime.setText(DeviceInfo.getUptime());
            bogoMips.setText(CpuInfo.getCpuFrequencyText());
        }
    };

    private TextViewRobotoRegular cpuModel;
    private TextViewRobotoRegular cpuCores;
    private TextViewRobotoRegular bogoMips;
    private TextViewRobotoRegular architecture;

    private TextViewRobotoRegular batteryLevel;
    private TextViewRobotoRegular batteryTemp;
    private TextViewRobotoRegular batteryVoltage;
    private TextViewRobotoRegular batteryTechnology;
    private TextViewRobotoRegular batteryStatus;

    private TextViewRobotoRegular screenBrightness;
    private TextViewRobotoRegular screenResolution;
    private TextViewRobotoRegular screenDensity;
    private TextViewRobotoRegular screenRefreshRate;

    private TextViewRobotoRegular networkSignal;
    private TextViewRobotoRegular networkOperator;
    private TextViewRobotoRegular networkType;
    private TextViewRobotoRegular simInfo;
    private TextViewRobotoRegular simSerial;

    private TextViewRobotoRegular wifiSignal;
    private TextViewRobotoRegular wifiName;
    private TextViewRobotoRegular wifiIpAddress;
    private TextViewRobotoRegular wifiSpeed;
    private TextViewRobotoRegular wifiMacAddress;

    private TextViewRobotoRegular osVersion;
    private TextViewRobotoRegular systemOsVersion;
    private TextViewRobotoRegular platformVersion;
    private TextViewRobotoRegular systemLanguage;
    private TextViewRobotoRegular systemEncoding;
    private TextViewRobotoRegular systemRegion;

    private TextViewRobotoRegular jvmVersion;
    private TextViewRobotoRegular jvmClassVersion;
    private TextViewRobotoRegular jvmVendor;
    private TextViewRobotoRegular jvmHome;
    private TextViewRobotoRegular jvmSpecification;
    private TextViewRobotoRegular jvmSpecificationVersion;

    private TextViewRobotoRegular deviceManufacturer;
    private TextViewRobotoRegular deviceModel;
    private TextViewRobotoRegular devicePhoneNumber;
    private TextViewRobotoRegular deviceEmei;
    private TextViewRobotoRegular deviceUptime;
    private TextViewRobotoRegular deviceRoot;
    private TextViewRobotoRegular deviceAndroidId;
    /**
     * Analytics tracker taken from the application object, used in onResume to report each visit.
     */
    private Tracker tracker;


    /**
     * Recreated on each onResume and cancelled in onPause, since a cancelled Timer cannot schedule
     * again.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;

    /**
     * Defers to the default behaviour, which finishes the activity; onPause then stops the refresh
     * timer.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_system_info);

        // Assumes the theme supplies an action bar; the up arrow enabled here reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.system_info));

        // The cast requires the application object to be a MyApplication.
        tracker = ((MyApplication) getApplication()).getTracker();
        cpuModel = (TextViewRobotoRegular) findViewById(R.id.chipset_cpu_model);
        cpuCores = (TextViewRobotoRegular) findViewById(R.id.chipset_cpu_cores);

        bogoMips = (TextViewRobotoRegular) findViewById(R.id.chipset_bogo_mips);
        architecture = (TextViewRobotoRegular) findViewById(R.id.chipset_architecture);

        batteryLevel = (TextViewRobotoRegular) findViewById(R.id.battery_level);
        batteryTemp = (TextViewRobotoRegular) findViewById(R.id.battery_temp);
        batteryVoltage = (TextViewRobotoRegular) findViewById(R.id.battery_volate);
        batteryTechnology = (TextViewRobotoRegular) findViewById(R.id.battery_technology);
        batteryStatus = (TextViewRobotoRegular) findViewById(R.id.battery_status);

        screenBrightness = (TextViewRobotoRegular) findViewById(R.id.screen_brightness);
        screenResolution = (TextViewRobotoRegular) findViewById(R.id.screen_resolution);
        screenDensity = (TextViewRobotoRegular) findViewById(R.id.screen_density);
        screenRefreshRate = (TextViewRobotoRegular) findViewById(R.id.screen_refresh_rate);

        networkSignal = (TextViewRobotoRegular) findViewById(R.id.network_signal);
        networkOperator = (TextViewRobotoRegular) findViewById(R.id.network_operator);
        networkType = (TextViewRobotoRegular) findViewById(R.id.network_network_type);
        simInfo = (TextViewRobotoRegular) findViewById(R.id.network_sim);
        simSerial = (TextViewRobotoRegular) findViewById(R.id.network_sim_serial);

        wifiSignal = (TextViewRobotoRegular) findViewById(R.id.wifi_signal);
        wifiName = (TextViewRobotoRegular) findViewById(R.id.wifi_name);
        wifiIpAddress = (TextViewRobotoRegular) findViewById(R.id.wifi_ipaddress);
        wifiSpeed = (TextViewRobotoRegular) findViewById(R.id.wifi_speed);
        wifiMacAddress = (TextViewRobotoRegular) findViewById(R.id.wifi_mac_address);

        osVersion = (TextViewRobotoRegular) findViewById(R.id.android_os_version);
        systemOsVersion = (TextViewRobotoRegular) findViewById(R.id.android_system_os_version);
        platformVersion = (TextViewRobotoRegular) findViewById(R.id.android_platform_version);
        systemLanguage = (TextViewRobotoRegular) findViewById(R.id.android_system_language);
        systemEncoding = (TextViewRobotoRegular) findViewById(R.id.android_system_endcoding);
        systemRegion = (TextViewRobotoRegular) findViewById(R.id.android_system_region);

        jvmVersion = (TextViewRobotoRegular) findViewById(R.id.jvm_version);
        jvmClassVersion = (TextViewRobotoRegular) findViewById(R.id.jvm_class_version);
        jvmVendor = (TextViewRobotoRegular) findViewById(R.id.jvm_vendor);
        jvmHome = (TextViewRobotoRegular) findViewById(R.id.jvm_home);
        jvmSpecification = (TextViewRobotoRegular) findViewById(R.id.jvm_specification);
        jvmSpecificationVersion = (TextViewRobotoRegular) findViewById(R.id.jvm_specification_version);

        deviceManufacturer = (TextViewRobotoRegular) findViewById(R.id.device_manufacturer);
        deviceModel = (TextViewRobotoRegular) findViewById(R.id.device_model);
        devicePhoneNumber = (TextViewRobotoRegular) findViewById(R.id.device_phonenumber);
        deviceEmei = (TextViewRobotoRegular) findViewById(R.id.device_emei);
        deviceUptime = (TextViewRobotoRegular) findViewById(R.id.device_uptime);
        deviceRoot = (TextViewRobotoRegular) findViewById(R.id.device_root);
        deviceAndroidId = (TextViewRobotoRegular) findViewById(R.id.device_android_id);

        // Each section's views go to SystemInfoPopulator once; after this only the two views
        // updated by the handler change.
        SystemInfoPopulator.fillBatteryInfo(
                this, batteryLevel, batteryTemp, batteryVoltage, batteryTechnology,
                batteryStatus);

        SystemInfoPopulator.fillOsInfo(
                this, osVersion, systemOsVersion, platformVersion, systemLanguage,
                systemEncoding, systemRegion);

        SystemInfoPopulator.fillJavaVmInfo(
                this, jvmVersion, jvmClassVersion, jvmVendor, jvmHome,
                jvmSpecification, jvmSpecificationVersion);

        SystemInfoPopulator.fillHardwareInfo(
                this, cpuModel, cpuCores, bogoMips, architecture);

        SystemInfoPopulator.fillDisplayInfo(
                this, screenBrightness, screenResolution, screenDensity, screenRefreshRate);

        SystemInfoPopulator.fillTelephonyInfo(
                this, networkSignal, networkOperator, networkType, simInfo, simSerial);

        SystemInfoPopulator.fillNetworkInfo(
                this, wifiSignal, wifiName, wifiIpAddress, wifiSpeed, wifiMacAddress);

        SystemInfoPopulator.fillDeviceInfo(
                this, deviceManufacturer, deviceModel, devicePhoneNumber,
                deviceEmei, deviceUptime, deviceRoot, deviceAndroidId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() closes the screen on the up arrow, and the item is still passed to super, whose
        // return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling the Timer ends its thread; a message already queued may still reach the
        // handler after pause, and it only sets text on views that still exist.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        // The task is cancelled as well, so it cannot run again even if still scheduled.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics failures are ignored so they cannot stop the refresh timer below from
        // starting.
        try {
            // The fully qualified class name, "com.alnozo.systeminfo.SystemInfoActivity", is sent
            // as the screen name.
            String name= this.getClass().getName();
            SystemInfoActivity.this.tracker.setScreenName(name);
            SystemInfoActivity.this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ignored) {
        }
        // Runs on the Timer's background thread, so it only posts a message and leaves view
        // updates to the handler.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        refreshTimer = new Timer();
        // First run immediately, then about every 1000 ms; schedule with a period is fixed-delay,
        // so a late run pushes later ones back rather than catching up.
        refreshTimer.schedule(refreshTask, 0, 1000);
    }
}
