/*
 * Two AsyncTasks do the work. ScanTask gathers running packages into AppInfo rows, and CleanTask
 * kills the checked ones and turns their summed sizes into a result. startClean chains them,
 * scanning and then cleaning everything found. startScan stops at onAppsFound, so a screen can
 * untick apps and pass the list to cleanApps. The scanning and cleaning flags back isBusy, and
 * cleanedSize and lastFreed carry amounts between calls. scanPage and resultPage each hold at most
 * one overlay on screen.
 */
package com.alnozo.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.alnozo.animation.OverlayWindow;
import com.alnozo.animation.RamCleanPage;
import com.alnozo.animation.ScanPhonePage;
import com.alnozo.animation.SnowFallPage;
import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Bound service behind RAM boost and cooling: scans the running app processes (without this app
 * and the white-listed packages), kills the background processes of the chosen apps, records the
 * freed memory and puts up the scanning and result overlay pages. Callers follow it through
 * {@link RamCleanListener}; mode 0 is a RAM boost, mode 1 is cooling.
 */
public class CleanRamService extends Service {

    /**
     * Callbacks of a scan or clean, all on the main thread. onScanProgress carries the key "name"
     * (an app label) or "size" (the app's memory in bytes as decimal text).
     */
    public interface RamCleanListener {
        /**
         * Fires before a scan and again before a clean, so startClean delivers it twice.
         */
        void onScanStarted(Context context);

        /**
         * freed is the reported amount: the cleanedSize override when one was set, otherwise the
         * summed sizes of the killed apps.
         */
        void onScanFinished(Context context, long freed);

        void onScanProgress(Context context, String key, String value);

        /**
         * Gets every app found, all ticked. After startClean, these same AppInfo objects are then
         * cleaned.
         */
        void onAppsFound(Context context, List<AppInfo> apps);

        void onScanCancelled(Context context);
    }

    /**
     * Hands the bound client this service object directly, for calls made in the same process.
     */
    public class LocalBinder extends Binder {
        public CleanRamService getService() {
            return CleanRamService.this;
        }
    }

    /**
     * Set by a screen that hands over a clean and closes at once: the service then keeps itself
     * started until that clean has finished.
     */
    public boolean cleanRequested = false;

    private final IBinder binder = new LocalBinder();
    private RamCleanListener listener;
    /**
     * Chooses the result page and the preference key stamped after each clean. Any value other
     * than 0 is treated as cooling.
     */
    private int mode = 0;
    /**
     * Zero means no override. CleanTask resets it to 0 after every clean, so an override applies
     * to one clean only.
     */
    private long cleanedSize = 0;
    /**
     * The freed amount of the last finished clean, shown again by boostRam and coolCpu. It is 0
     * before any clean.
     */
    private long lastFreed = 0;
    private boolean scanning = false;
    private boolean cleaning = false;
    private ScanPhonePage scanPage;
    private OverlayWindow resultPage;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(RamCleanListener listener) {
        this.listener = listener;
    }

    /** 0 = RAM boost, 1 = cooling. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The amount the next clean reports as freed, in place of the summed app sizes. The summed
     * sizes are what it records.
     */
    public void setCleanedSize(long size) {
        this.cleanedSize = size;
    }

    public boolean isBusy() {
        return scanning || cleaning;
    }

    public void startScan() {
        new ScanTask(false).execute();
    }

    public void startClean() {
        new ScanTask(true).execute();
    }

    public void cleanApps(List<AppInfo> apps) {
        // Starting the bound service keeps it alive after the requesting screen unbinds.
        // CleanTask's onPostExecute calls stopSelf to end that.
        if (cleanRequested) {
            startService(new Intent(this, CleanRamService.class));
        }
        // The copy fixes which apps are iterated even if the caller later changes its list. The
        // AppInfo objects are shared, so their checked flags are read when the background loop
        // runs.
        new CleanTask(new ArrayList<AppInfo>(apps)).execute();
    }

    /** Puts up the scanning page; the scan shows each app's name on it. */
    public void prepareScan() {
        // Fades out any page from an earlier scan first, so two scanning pages never stack.
        finishScan();
        scanPage = new ScanPhonePage(this, R.layout.layout_scan_phone_page);
        scanPage.initViews();
        scanPage.startAnimation();
    }

    public void finishScan() {
        if (scanPage != null) {
            scanPage.fadeOut();
            // Clearing the reference stops progress updates from writing to a page that is fading,
            // and makes a second call do nothing.
            scanPage = null;
        }
    }

    /** Shows the boost result for the last freed amount. */
    public void boostRam() {
        showResult(0, lastFreed);
    }

    /** Shows the cooling result. */
    public void coolCpu() {
        showResult(1, lastFreed);
    }

    private void showResult(int resultMode, long freed) {
        // Dismissing the earlier result keeps one result overlay on screen.
        if (resultPage != null) {
            resultPage.dismiss();
        }
        if (resultMode == 0) {
            RamCleanPage page = new RamCleanPage(this, R.layout.layout_ram_clean_page);
            page.initViews();
            // Only the boost page is given the amount; the cooling page shows none.
            page.setRamAmount(freed);
            page.startAnimation();
            resultPage = page;
        } else {
            SnowFallPage page = new SnowFallPage(this, R.layout.layout_snow_fall_page);
            page.initViews();
            page.startAnimation();
            resultPage = page;
        }
    }

    /** Memory of one process in bytes (its total PSS). */
    private long processMemory(ActivityManager am, int pid) {
        Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[]{pid});
        // Only one pid is asked for, so the single result is at index 0. getTotalPss is in
        // kilobytes, so 2048 becomes 2,097,152 bytes.
        return info[0].getTotalPss() * 1024L;
    }

    private class ScanTask extends AsyncTask<Void, String, ArrayList<AppInfo>> {
        /**
         * True for startClean, which hands the found apps straight to cleanApps.
         */
        private final boolean cleanAfter;

        ScanTask(boolean cleanAfter) {
            this.cleanAfter = cleanAfter;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread inside execute, so isBusy is already true when
            // startScan returns.
            scanning = true;
            if (listener != null) {
                listener.onScanStarted(CleanRamService.this);
            }
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = getPackageManager();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CleanRamService.this);
            // The white list is one preference string of package names joined by ';', so "a;b"
            // excludes packages a and b.
            List<String> whiteList = Arrays.asList(prefs.getString("white_list", "").split(";"));
            // Keyed by package, so a package seen in several processes gets one row. The linked
            // map keeps first-seen order, which is the order of progress updates and of the
            // result.
            LinkedHashMap<String, AppInfo> apps = new LinkedHashMap<>();
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // With no process list, the result is empty. onAppsFound still fires, and a chained
            // clean kills nothing.
            if (processes == null) {
                return new ArrayList<>();
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // -1 marks the process memory as not yet read. It is queried at most once per
                // process, and only if some package in that process is kept.
                long memory = -1;
                for (String pkg : process.pkgList) {
                    if (pkg.equals(getPackageName()) || whiteList.contains(pkg)) {
                        continue;
                    }
                    AppInfo app = apps.get(pkg);
                    if (app == null) {
                        ApplicationInfo info;
                        try {
                            info = pm.getApplicationInfo(pkg, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            // Packages the package manager cannot resolve get no row.
                            continue;
                        }
                        // The pid and uid are those of the first process the package appeared in.
                        app = new AppInfo(pkg, process.pid, process.uid);
                        app.appName = info.loadLabel(pm).toString();
                        app.icon = info.loadIcon(pm);
                        app.isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        // Every found app starts ticked, so a clean with no user changes kills
                        // them all.
                        app.checked = true;
                        apps.put(pkg, app);
                    }
                    if (memory < 0) {
                        memory = processMemory(am, process.pid);
                    }
                    // Each package gets the whole memory of every process it runs in. A 40 MB
                    // process shared by two kept packages adds 40 MB to both, and a package in
                    // processes of 10 MB and 30 MB ends at 40 MB.
                    app.size += memory;
                    app.memoryUsage = app.size;
                }
            }
            ArrayList<AppInfo> result = new ArrayList<>(apps.values());
            // Progress is published only after the whole loop, so names reach the page in one
            // burst at the end, in first-seen order.
            for (AppInfo app : result) {
                publishProgress(app.appName, String.valueOf(app.size));
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The scanning page is updated only if prepareScan put one up.
            if (scanPage != null) {
                scanPage.setName(values[0]);
            }
            if (listener != null) {
                listener.onScanProgress(CleanRamService.this, "name", values[0]);
                listener.onScanProgress(CleanRamService.this, "size", values[1]);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> apps) {
            // Cleared before the callbacks. With cleanAfter, CleanTask's onPreExecute then sets
            // cleaning at once, so isBusy does not drop in between.
            scanning = false;
            if (listener != null) {
                listener.onAppsFound(CleanRamService.this, apps);
            }
            if (cleanAfter) {
                cleanApps(apps);
            }
        }
    }

    private class CleanTask extends AsyncTask<Void, Void, Long> {
        private final List<AppInfo> apps;

        CleanTask(List<AppInfo> apps) {
            this.apps = apps;
        }

        @Override
        protected void onPreExecute() {
            cleaning = true;
            if (listener != null) {
                listener.onScanStarted(CleanRamService.this);
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            long total = 0;
            // Only checked apps are killed and summed, so unchecked apps add nothing and an empty
            // list gives 0.
            for (AppInfo app : apps) {
                if (app.checked) {
                    am.killBackgroundProcesses(app.packageName);
                    total += app.size;
                }
            }
            return total;
        }

        @Override
        protected void onPostExecute(Long total) {
            // With setCleanedSize(5000) and killed apps summing 3000, the listener and result page
            // show 5000 while 3000 is recorded. A later clean with no new override shows its own
            // sum.
            long freed = cleanedSize > 0 ? cleanedSize : total;
            cleanedSize = 0;
            lastFreed = freed;
            // Only the killed apps are recorded here; a screen's other cleaners record their own.
            AppUtils.recordCleaned(CleanRamService.this, total);
            // commit writes synchronously, so the timestamp is stored before the result appears.
            PreferenceManager.getDefaultSharedPreferences(CleanRamService.this).edit()
                    .putLong(mode == 0 ? "time_last_clean" : "last_time_cool", System.currentTimeMillis())
                    .commit();
            // The result page goes up before the listener hears of it. cleaning is cleared first,
            // so isBusy is false inside onScanFinished.
            showResult(mode, freed);
            cleaning = false;
            if (listener != null) {
                listener.onScanFinished(CleanRamService.this, freed);
            }
            // Stops only a service that cleanApps started. Clearing the flag keeps the next clean
            // from stopping it again.
            if (cleanRequested) {
                cleanRequested = false;
                stopSelf();
            }
        }
    }
}
