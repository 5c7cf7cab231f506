/*
 * Fills five AppGroup rows in an ExpandableListView, each fed by its own producer. CleanRamService
 * supplies running apps, CleanerService the cache entries, ScanTrashTask the APK files, and
 * ScanStorageService empty folders and zero-length files. onCreate starts the APK task and binds
 * the RAM and cleaner services; the storage service is bound only once cache items arrive. Each
 * producer adds to totalSize and its group's totals, followed by notifyDataSetChanged.
 * groupHandler copies a group's expanded flag onto its items' checked flags, and the clean button
 * reads expanded as that group's selection when it dispatches work to each service before
 * finishing.
 */
package com.alnozo.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnozo.ads.AdManager;
import com.alnozo.broadcast.InstallOrUninstallApp;
import com.alnozo.cleanify.R;
import com.alnozo.demo_expaneable_recyclerview.AppGroup;
import com.alnozo.demo_expaneable_recyclerview.AppGroupAdapter;
import com.alnozo.file.apk.ApkFile;
import com.alnozo.model.CacheEntry;
import com.alnozo.model.LabeledValue;
import com.alnozo.service.CleanRamService;
import com.alnozo.service.CleanerService;
import com.alnozo.service.ScanStorageService;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoLight;
import com.alnozo.widget.TextViewRobotoRegular;
import com.alnozo.widget.TextViewSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Activity to scan trash (running apps, cache, old APKs, empty folders and files) and clean the selected groups
 */
public class CleanTrashFileActivity extends AppCompatActivity implements CleanRamService.RamCleanListener,
        CleanerService.CleanerListener, ScanStorageService.StorageScanListener {

    private AppGroupAdapter adapter;
    private ExpandableListView listView;
    private ArrayList<AppGroup> groups;
    private ScanStorageService storageService;
    private CleanRamService ramService;
    private CleanerService cleanerService;
    private TextViewSize freeableText;
    /**
     * One of these messages is picked at random and shown when the storage scan finishes.
     */
    private String[] trashMessages;
    private TextViewRobotoRegular appNameText;
    private TextViewRobotoLight suffixText;
    /**
     * Running sum of everything found across the groups: running-app sizes, cache item sizes and
     * APK sizes. It drives the big counter.
     */
    private long totalSize;
    private ArrayList<ApkFile> apkFiles;
    /**
     * The groups are added in this order (0 to 4), which matches the indexes groupHandler passes
     * to adapter.getGroup.
     */
    private AppGroup cleanRamGroup, cacheGroup, apkGroup, emptyFolderGroup, emptyFileGroup;
    private Button cleanButton;
    /**
     * Collected by onFileFound and passed to storageService.computeSizes when the matching group
     * is expanded at clean time.
     */
    private List<String> emptyFolderPaths;
    private List<String> emptyFilePaths;

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStarted(Context context) {

    }

    @Override
    public void onItemCleaned(Context context, int index, int count, String label, long size) {
        // Each cache report adds its bytes to both the overall total and the cache group, and
        // shows the item's label.
        totalSize += size;
        updateFreeableText();
        cacheGroup.totalSize += size;
        appNameText.setText(label);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onScanFinished(Context context, long freed) {

    }

    @Override
    public void onScanProgress(Context context, String key, String value) {
        if (key.equals("size")) {
            long val = Long.parseLong(value);
            totalSize += val;
            updateFreeableText();
            // The unary plus does nothing here, so this simply adds val to the running-app group's
            // total.
            cleanRamGroup.totalSize = +val + cleanRamGroup.totalSize;
            adapter.notifyDataSetChanged();
        }
        if (key.equals("name")) {
            appNameText.setText(value);
        }
    }

    @Override
    public void onScanItemsFound(Context context, List<CacheEntry> list) {
        Intent intent = new Intent(this, ScanStorageService.class);
        bindService(intent, storageConnection, BIND_AUTO_CREATE);
        ArrayList<com.alnozo.appinfo.AppInfo> result = new ArrayList<>();
        for (CacheEntry cacheEntry : list) {
            // cacheSize is never reset, so a second call adds to the earlier sum.
            cacheSize = cacheEntry.getSizeInBytes() + cacheSize;
            com.alnozo.appinfo.AppInfo appInfo = new com.alnozo.appinfo.AppInfo();
            appInfo.appName = cacheEntry.getPath();
            appInfo.size = cacheEntry.getSizeInBytes();
            appInfo.icon = cacheEntry.getIcon();
            appInfo.checked = true;
            result.add(appInfo);
        }
        cacheGroup.totalSize = cacheSize;
        cacheGroup.apps = result;
        cacheGroup.showCheckBox = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileFound(final ScanStorageService.TrashType type, final String path) {
        try {


            // The group counters and path lists are changed on the main thread, next to the
            // adapter refresh. Here totalSize counts entries, not bytes: three empty folders give
            // 3.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case EMPTY_FOLDER:
                            emptyFolderGroup.totalSize = emptyFolderGroup.totalSize + 1;
                            emptyFolderPaths.add(path);
                            break;
                        case ZERO_FILE:
                            emptyFileGroup.totalSize = emptyFileGroup.totalSize + 1;
                            emptyFilePaths.add(path);
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            Log.e("...... error", e.toString());
        }

        Log.e(".......", path.toString());
    }

    @Override
    public void onAppsFound(Context context, List<com.alnozo.appinfo.AppInfo> list) {

        // Sums the reported app sizes for the group header. The cast needs the service to pass an
        // ArrayList; any other List type throws ClassCastException.
        long total = 0;
        for (com.alnozo.appinfo.AppInfo appInfo : list) {
            total += appInfo.size;
        }
        cleanRamGroup.totalSize = total;
        cleanRamGroup.apps = (ArrayList<com.alnozo.appinfo.AppInfo>) list;
        cleanRamGroup.showCheckBox = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanFinish() {
        // The end of the storage scan makes the empty groups checkable and enables the clean
        // button.
        emptyFolderGroup.showCheckBox = true;
        emptyFileGroup.showCheckBox = true;
        adapter.notifyDataSetChanged();
        Random random = new Random();
        appNameText.setText(trashMessages[random.nextInt(trashMessages.length)]);
        cleanButton.setEnabled(true);
    }

    @Override
    public void onScanFailed(Context context) {

    }

    public void updateFreeableText() {
        // Formats the running byte total into a weight with two decimals and a unit label, shown
        // in two separate views.
        LabeledValue format = StorageHelper.formatSizeValue(totalSize);
        String weightText = String.format("%.2f", format.weight);
        freeableText.setText(weightText);
        suffixText.setText("" + format.label);
    }

    /**
     * Scans for APK files off the main thread. Sizes reach the shared totals through
     * onProgressUpdate on the main thread, while the group's item list is set only in
     * onPostExecute.
     */
    class ScanTrashTask extends AsyncTask<Void, com.alnozo.appinfo.AppInfo, Void> {
        ArrayList<com.alnozo.appinfo.AppInfo> scannedItems;

        @Override
        protected Void doInBackground(Void... params) {
            scannedItems = new ArrayList<>();
            // apkFiles and apkSize are written from the background thread.
            apkFiles = InstallOrUninstallApp.findApkFiles(CleanTrashFileActivity.this);
            for (ApkFile apkFile : apkFiles) {
                apkSize = apkSize + apkFile.getSize();
                com.alnozo.appinfo.AppInfo appInfo = new com.alnozo.appinfo.AppInfo();
                appInfo.appName = apkFile.getName();
                appInfo.size = apkFile.getSize();
                appInfo.summary = apkFile.getPath();
                appInfo.icon = apkFile.getIcon();
                scannedItems.add(appInfo);
                // Each found APK is added to the sums and refreshes the adapter on the UI thread,
                // where the other scans add theirs, so the growing sizes show during the scan.
                publishProgress(appInfo);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            apkGroup.showCheckBox = true;
            // Until this point apkGroup.apps holds whatever it was before, even though its total
            // has been growing.
            apkGroup.apps = scannedItems;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(com.alnozo.appinfo.AppInfo... values) {
            super.onProgressUpdate(values);
            // totalSize grows here but the freeable text is not redrawn; the next
            // updateFreeableText call shows the new value.
            totalSize += values[0].size;
            apkGroup.totalSize = values[0].size + apkGroup.totalSize;
            adapter.notifyDataSetChanged();
        }
    }

    private long cacheSize = 0;
    private long apkSize = 0;

    @Override
    public void onScanCancelled(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        trashMessages = getResources().getStringArray(R.array.msg_trash);
        setContentView(R.layout.layout_trash_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        appNameText = (TextViewRobotoRegular) findViewById(R.id.appNameScan);
        freeableText = (TextViewSize) findViewById(R.id.freeAble);
        suffixText = (TextViewRobotoLight) findViewById(R.id.suffix);
        AdManager manager = new AdManager(this);
        manager.loadBanner((RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl));
        listView = (ExpandableListView) findViewById(R.id.expListView);
        // preparing list data
        groups = new ArrayList<>();
        cleanRamGroup = new AppGroup(getString(R.string.clean_ram));
        cacheGroup = new AppGroup(getString(R.string.title_clean_cache));
        apkGroup = new AppGroup(getString(R.string.apk_old));
        emptyFolderGroup = new AppGroup(getString(R.string.empty_folder));
        emptyFileGroup = new AppGroup(getString(R.string.empty_file));
        emptyFolderPaths = new ArrayList<>();
        emptyFilePaths = new ArrayList<>();


        // The add order fixes the group indexes that groupHandler and adapter.getGroup depend on.
        groups.add(cleanRamGroup);
        groups.add(cacheGroup);
        groups.add(apkGroup);
        groups.add(emptyFolderGroup);
        groups.add(emptyFileGroup);
        // groupHandler is a field initializer, so it already exists when the adapter receives it.
        adapter = new AppGroupAdapter(this, groups, groupHandler);
        // status bar color

        if (AppUtils.isLollipop()) {
            AppUtils.setStatusBarColor(this, AppUtils.getColor(this, R.color.bg_battery));
        }
        // The APK task and both bindings start before the adapter is attached. Their results come
        // back through callbacks after onCreate.
        new ScanTrashTask().execute();
        Intent intent1 = new Intent(this, CleanRamService.class);
        bindService(intent1, ramConnection, BIND_AUTO_CREATE);
        Intent intent = new Intent(this, CleanerService.class);
        bindService(intent, cleanerConnection, BIND_AUTO_CREATE);
        listView.setAdapter(adapter);
        cleanButton = (Button) findViewById(R.id.btnClean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The service and the toast get the size of what is cleaned: the checked running
                // apps, and the cache and the checked APK files when their groups are checked.
                // Running apps are passed to cleanApps whatever the group's state.
                long selected = cacheGroup.expanded ? cacheSize : 0;
                // For example, with the cache group expanded and cacheSize 500, checked apps of
                // 200 and 100, and the APK group not expanded, selected is 800.
                for (com.alnozo.appinfo.AppInfo appInfo : cleanRamGroup.apps) {
                    selected += appInfo.checked ? appInfo.size : 0;
                }
                for (com.alnozo.appinfo.AppInfo appInfo : apkGroup.apps) {
                    selected += apkGroup.expanded && appInfo.checked ? appInfo.size : 0;
                }
                final long cleanedSize = selected;
                ramService.setCleanedSize(cleanedSize);
                ramService.cleanApps(cleanRamGroup.apps);
                if (cacheGroup.expanded) {
                    cleanerService.cleanCache();
                    AppUtils.recordCleaned(CleanTrashFileActivity.this, cacheSize);
                }
                if (apkGroup.expanded) {
                    ArrayList<String> apkPaths = new ArrayList<>();
                    long cleaned = 0;
                    for (com.alnozo.appinfo.AppInfo appInfo : apkGroup.apps) {
                        if (appInfo.checked) {
                            File file = new File(appInfo.summary);
                            apkPaths.add(appInfo.summary);
                            cleaned = file.length() + cleaned;
                        }
                    }

                    // The checked APK paths, and the empty paths below, go to the storage
                    // service's computeSizes only when their group is expanded.
                    storageService.computeSizes(apkPaths);
                }
                if (emptyFolderGroup.expanded) {
                    storageService.computeSizes(emptyFolderPaths);
                }
                if (emptyFileGroup.expanded) {
                    storageService.computeSizes(emptyFilePaths);
                }
                // The toast is posted on this thread's looper 8000 ms later, after finish(), and
                // reports cleanedSize.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = new Toast(CleanTrashFileActivity.this);
                        // Builds a custom toast view with the cleaned size formatted by
                        // StorageHelper.
                        View view = View.inflate(CleanTrashFileActivity.this, R.layout.layout_toast, null);
                        TextViewRobotoLight text = (TextViewRobotoLight) view.findViewById(R.id.tvFreeRam);
                        text.setText(String.format(getString(R.string.toast_cleaned), StorageHelper.formatSize(cleanedSize)));
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.show();
                    }
                }, 8000);

                finish();
            }
        });

    }

    /**
     * msg.what is the group index. For groups 0 to 2, every item's checked flag follows the
     * group's expanded flag, so expanding checks all items and collapsing unchecks them. Index 3
     * and any other value change nothing.
     */
    private Handler groupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<com.alnozo.appinfo.AppInfo> groupApps;
            switch (msg.what) {
                case 0:
                    cleanRamGroup = (AppGroup) adapter.getGroup(0);
                    groupApps = cleanRamGroup.apps;
                    for (com.alnozo.appinfo.AppInfo appInfo : groupApps) {
                        appInfo.checked = cleanRamGroup.expanded;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    cacheGroup = (AppGroup) adapter.getGroup(1);
                    groupApps = cacheGroup.apps;
                    for (com.alnozo.appinfo.AppInfo appInfo : groupApps) {
                        appInfo.checked = cacheGroup.expanded;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    apkGroup = (AppGroup) adapter.getGroup(2);
                    groupApps = apkGroup.apps;
                    for (com.alnozo.appinfo.AppInfo appInfo : groupApps) {
                        appInfo.checked = apkGroup.expanded;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    break;
            }
        }
    };


    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unbind has its own try, so one failure does not skip the others. For example, the
        // storage service is never bound when no cache items arrived.
        try {


            unbindService(storageConnection);
        } catch (Exception e) {

        }
        try {

            unbindService(ramConnection);
        } catch (Exception e) {

        }
        try {

            unbindService(cleanerConnection);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private ServiceConnection cleanerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The listener is set before scanCache, so the cache callbacks reach this activity.
            cleanerService = ((CleanerService.CleanerBinder) iBinder).getService();
            cleanerService.setListener(CleanTrashFileActivity.this);
            cleanerService.scanCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };
    private ServiceConnection ramConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The listener is set before startScan so onAppsFound and the progress calls
            // reach this activity.
            ramService = ((CleanRamService.LocalBinder) iBinder).getService();
            ramService.setListener(CleanTrashFileActivity.this);
            ramService.startScan();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            ramService.setListener(null);
            ramService = null;
        }
    };
    private ServiceConnection storageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // startScan drives onFileFound and, at the end, onScanFinish.
            storageService = ((ScanStorageService.StorageBinder) iBinder).getService();
            storageService.setListener(CleanTrashFileActivity.this);
            storageService.startScan();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            storageService.setListener(null);
            storageService = null;
        }
    };
}
