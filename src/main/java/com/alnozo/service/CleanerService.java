/*
 * scanCache walks the installed applications on a background task and measures each candidate
 * cache folder. It reports each app with a non-empty cache through onItemCleaned, and on success
 * stores the folders and passes them to onScanItemsFound. cleanCache then empties exactly those
 * stored folders, so it acts on the last successful scan; before one, it deletes nothing.
 * cacheEntries is the only state the two tasks share, and listener calls arrive on the main
 * thread.
 */
package com.alnozo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alnozo.model.CacheEntry;
import com.alnozo.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that finds the installed apps' cache folders on external storage
 * (<external storage>/Android/data/<package>/cache) and this app's own cache folders, reports
 * the bytes they hold, and deletes their contents.
 */
public class CleanerService extends Service {

    private CleanerListener listener;
    private CleanerBinder binder = new CleanerBinder();
    /**
     * Replaced only by a successful scan. A failed scan leaves the previous entries in place.
     */
    private List<CacheEntry> cacheEntries = new ArrayList<>();

    public void setListener(CleanerListener listener) {
        this.listener = listener;
    }

    public void scanCache() {
        new ScanCacheTask().execute();
    }

    /**
     * Deletes, on a background AsyncTask, what the folders of the last scan hold.
     */
    public void cleanCache() {
        // The task gets a snapshot, so a scan finishing meanwhile does not change what this clean
        // deletes.
        new CleanCacheTask().execute(new ArrayList<>(cacheEntries));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Subfolders are emptied recursively and then deleted, but the folder passed in is kept. A
     * null from listFiles, for a missing or unreadable folder, ends that branch quietly.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            StorageHelper.deleteFileQuietly(file);
        }
    }

    /**
     * Same-process binder: the client gets this service instance directly.
     */
    public class CleanerBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    public interface CleanerListener {
        /** One call per app with a cache: its index, the app count, its label and its cache bytes. */
        void onItemCleaned(Context context, int index, int count, String label, long size);

        void onScanItemsFound(Context context, List<CacheEntry> list);

        void onScanFailed(Context context);
    }

    class ScanCacheTask extends AsyncTask<Void, Object, List<CacheEntry>> {

        @Override
        protected List<CacheEntry> doInBackground(Void... voids) {
            List<CacheEntry> found = new ArrayList<>();
            try {
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> apps = pm.getInstalledApplications(0);
                File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
                // This app is handled apart: its internal and external cache folders are both
                // checked, and other apps get only their external data cache path.
                for (int i = 0; i < apps.size(); i++) {
                    ApplicationInfo app = apps.get(i);
                    List<File> folders = new ArrayList<>();
                    if (app.packageName.equals(getPackageName())) {
                        folders.add(getCacheDir());
                        folders.add(getExternalCacheDir());
                    } else {
                        folders.add(new File(dataDir, app.packageName + "/cache"));
                    }
                    long appSize = 0;
                    for (File folder : folders) {
                        // getExternalCacheDir can be null, and most apps have no such folder; both
                        // cases are skipped.
                        if (folder == null || !folder.isDirectory()) continue;
                        long size = StorageHelper.getFolderSize(folder);
                        // Empty folders produce no entry, so a clean never touches them.
                        if (size > 0) {
                            found.add(new CacheEntry(folder.getPath(), size, app.loadIcon(pm)));
                            appSize += size;
                        }
                    }
                    if (appSize > 0) {
                        // The index is the app's position in the installed list, not a count of
                        // apps found. Apps at positions 3 and 7 of 50 report 3 and 7.
                        publishProgress(i, apps.size(), pm.getApplicationLabel(app).toString(), appSize);
                    }
                }
            } catch (Exception e) {
                // Any exception discards the partial results and reports failure, even if some
                // folders were already measured.
                return null;
            }
            return found;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (listener != null) {
                listener.onItemCleaned(CleanerService.this, (Integer) values[0], (Integer) values[1],
                        (String) values[2], (Long) values[3]);
            }
        }

        @Override
        protected void onPostExecute(List<CacheEntry> result) {
            if (result == null) {
                if (listener != null) listener.onScanFailed(CleanerService.this);
                return;
            }
            // Stored only here, so cleanCache sees the folders of the last successful scan.
            cacheEntries = result;
            if (listener != null) listener.onScanItemsFound(CleanerService.this, result);
        }
    }

    class CleanCacheTask extends AsyncTask<List<CacheEntry>, Void, Void> {

        @Override
        protected Void doInBackground(List<CacheEntry>... lists) {
            // cleanCache always passes exactly one list.
            for (CacheEntry entry : lists[0]) {
                deleteContents(new File(entry.getPath()));
            }
            return null;
        }
    }
}
