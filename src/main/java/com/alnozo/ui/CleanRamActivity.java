/*
 * Shows the running apps that CleanRamService finds and lets the user pick which ones to clean.
 * onCreate binds the service, and the connection callback makes this activity its listener before
 * starting the scan. Progress reports by key update the counters, and onAppsFound fills a
 * RecyclerView through ProcessAdapter. Messages posted to updateHandler make refreshSelection
 * rebuild the static selectedApps list and the byte sum shown on the button. The clean button
 * hands that list and size to the service and closes the screen, and onDestroy unbinds.
 */
package com.alnozo.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.ads.AdManager;
import com.alnozo.adapter.ProcessAdapter;
import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.model.LabeledValue;
import com.alnozo.service.CleanRamService;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.util.ViewFader;
import com.alnozo.widget.TextViewRobotoRegular;
import com.alnozo.widget.TextViewSize;

import java.util.ArrayList;
import java.util.List;

public class CleanRamActivity extends AppCompatActivity implements View.OnClickListener, CleanRamService.RamCleanListener {
    /**
     * Static, so one list is shared by every instance of this activity. It starts empty in the
     * static block, is replaced by a copy of all found apps in onAppsFound, and is refilled by
     * refreshSelection.
     */
    public static List<AppInfo> selectedApps;
    private Tracker tracker;
    private Window window;
    private ProcessAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private List<AppInfo> scannedApps;
    private int counter;
    /**
     * Built in the constructor with no looper argument, so it runs messages on the thread that
     * constructs the activity, which is the main thread. ProcessAdapter receives it in
     * onAppsFound.
     */
    private Handler updateHandler;
    private CleanRamService ramService;
    private ServiceConnection ramConnection;
    private Context context;
    private LinearLayout infoLayout;
    private TextView totalRamText;

    /**
     * Accumulated by onScanProgress from the "size" reports, set by refreshSelection to the size
     * of the checked apps, and passed to the service by onClick.
     */
    long selectedSize;
    float freeableValue;
    private long totalRam, availableRam, usedRam;
    private TextViewSize freeableText;
    private Button cleanButton;
    private TextViewRobotoRegular countText, appNameText;
    private TextView capacityText;
    private LinearLayout ramLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    public CleanRamActivity() {
        this.scannedApps = new ArrayList<AppInfo>();
        this.counter = 0;
        // Any message runs refreshSelection, whatever its what value or payload.
        this.updateHandler = new Handler() {
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                refreshSelection();
            }
        };
        this.ramConnection = new ServiceConnection() {
            public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The listener is set before startScan so the scan callbacks reach this
                // screen.
                ramService = ((CleanRamService.LocalBinder) binder).getService();
                // The service is told to stop calling this screen once the connection is lost.
                ramService.setListener(CleanRamActivity.this);
                ramService.startScan();
            }

            public void onServiceDisconnected(final ComponentName componentName) {
                ramService.setListener(null);
                ramService = null;
            }
        };
    }

    static {
        CleanRamActivity.selectedApps = new ArrayList<AppInfo>();
    }

    /**
     * Rebuilds the selection from the checked flags in scannedApps and sums their sizes. For
     * example, checked apps of 1000 and 500 bytes give selectedSize 1500, which formatSizeValue
     * turns into a weight and a unit label for the button.
     */
    public void refreshSelection() {
        // After onAppsFound, selectedApps is a separate copy, so clearing it leaves scannedApps
        // intact for the loop below.
        CleanRamActivity.selectedApps.clear();
        selectedSize = 0;
        for (AppInfo entry : scannedApps) {
            if (entry.checked) {
                selectedApps.add(entry);
                selectedSize += entry.size;
            }
        }
        final LabeledValue value = StorageHelper.formatSizeValue(selectedSize);
        // The default locale decides the decimal separator, and unlike the freeable text, no comma
        // is replaced here.
        cleanButton.setText(getString(R.string.boots) + " " + String.format("%.2f", value.weight) + " " + value.label);
    }

    @Override
    public void onScanStarted(final Context context) {
    }

    @Override
    public void onScanFinished(final Context context, final long freed) {
    }

    @Override
    public void onScanProgress(final Context context, final String key, final String value) {
        // Key "name" carries an app label, and "size" carries a byte count as decimal
        // text. Other keys are ignored.
        if (key.equals("name")) {
            appNameText.setText(getString(R.string.scanning) + value);
        } else if (key.equals("size")) {
            // A value that is not a decimal long makes parseLong throw NumberFormatException out
            // of this callback.
            selectedSize += Long.parseLong(value);
            LabeledValue formatSizeValue = StorageHelper.formatSizeValue(selectedSize);
            // The comma is replaced so locales that format 1,50 still show 1.50.
            freeableText.setText(String.format("%.2f", formatSizeValue.weight).replace(",", "."));
            capacityText.setText(formatSizeValue.label);
        }
    }

    public long totalBytes;

    @Override
    public void onAppsFound(final Context context, final List<AppInfo> apps) {
        infoLayout.setVisibility(View.VISIBLE);
        appNameText.setText(getString(R.string.runingApp));
        cleanButton.setVisibility(View.VISIBLE);
        ViewFader.fadeIn(cleanButton, 500);
        // The count covers every found app, checked or not.
        countText.setText("" + apps.size());

        scannedApps.clear();
        // totalBytes and scannedApps are reset on each call, so a repeated report replaces the
        // earlier list instead of adding to it.
        totalBytes = 0;
        for (AppInfo appInfo : apps) {
            scannedApps.add(appInfo);
            totalBytes += appInfo.size;
        }
        // Default all app selected
        selectedApps = new ArrayList<>(scannedApps);
        LabeledValue value = StorageHelper.formatSizeValue(totalBytes);

        cleanButton.setText(getString(R.string.boots) + " " + String.format("%.2f", value.weight) + " " + value.label);
        capacityText.setText(value.label);
        // A formatting or view failure is shown as a toast, and the list is still set up below.
        try {
            // Holds the shown number in the unit of value.label, not in bytes.
            freeableValue = value.weight;
            freeableText.setText(String.format("%.2f", value.weight).replace(",", "."));
        } catch (Exception e) {

            Toast.makeText(CleanRamActivity.this, e.toString() + "", Toast.LENGTH_SHORT).show();
        }

        // The adapter gets updateHandler, and messages posted to it run refreshSelection. Items
        // are sorted by app name.
        adapter = new ProcessAdapter(updateHandler, this);
        adapter.setItems(this, scannedApps, ProcessAdapter.ProcessSortOrder.APP_NAME, "");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CleanRamActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ViewFader.fadeIn(recyclerView, 500);
    }

    @Override
    public void onScanCancelled(final Context context) {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the service reports itself busy; before it connects it is not.
        if (ramService == null || !ramService.isBusy()) {
            super.onBackPressed();
        }
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnClean:
                // The flag and the size are set before cleanApps runs. selectedApps holds every
                // found app unless refreshSelection has run since onAppsFound.
                ramService.cleanRequested = true;
                ramService.setCleanedSize(selectedSize);
                ramService.cleanApps(selectedApps);
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Any exception during setup shows a toast, and views found after the failing step stay
        // null.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferencesEditor = preferences.edit();
            setContentView(R.layout.activity_process);
            tracker = ((MyApplication) getApplication()).getTracker();
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // setStatusBarColor exists only from API 21, hence the version check.
            if (AppUtils.isLollipop()) {
                window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.status_bar));
            }
            // load ads
            AdManager manager = new AdManager(this);
            manager.loadBanner((RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl));
            recyclerView = (RecyclerView) findViewById(R.id.lvProcess);
            context = this;
            totalRamText = (TextView) findViewById(R.id.tvTotalRam);
            cleanButton = (Button) findViewById(R.id.btnClean);
            capacityText = (TextView) findViewById(R.id.capacity);
            cleanButton.setOnClickListener(this);
            freeableText = (TextViewSize) findViewById(R.id.tvFreeableRam);
            ramLayout = (LinearLayout) findViewById(R.id.ram);
            infoLayout = (LinearLayout) findViewById(R.id.layout_info_ram);
            availableRam = AppUtils.getAvailableMemory(this);
            totalRam = AppUtils.getTotalMemory(this);

            countText = (TextViewRobotoRegular) findViewById(R.id.countApp);
            appNameText = (TextViewRobotoRegular) findViewById(R.id.appNameScan);
            // Used memory is total minus available. For example, total 4000 and available 1500
            // give 2500, shown as used/total.
            usedRam = totalRam - availableRam;
            totalRamText.setText(StorageHelper.formatSize(usedRam) + "/" + StorageHelper.formatSize(totalRam));

            // bind service clean ram
            final Intent intent = new Intent(context, CleanRamService.class);
            // Binding comes last, after every view is found, because the connection starts a scan
            // whose callbacks write to these views.
            context.bindService(intent, this.ramConnection, BIND_AUTO_CREATE);

        } catch (Exception e) {
            Toast.makeText(CleanRamActivity.this, e.toString() + "", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        // unbindService throws if the service was never bound, for example when onCreate failed
        // before bindService. That exception is swallowed so super.onDestroy still runs.
        try {
            if (ramConnection != null) {
                unbindService(ramConnection);
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The toolbar's up arrow closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onResume() {
        super.onResume();
        // Errors are ignored, for example a null tracker when onCreate failed before it was
        // fetched.
        try {
            String screenName = getClass().getName();
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {

        }
    }
}
