/*
 * Finds candidate junk files on device storage and deletes chosen ones. Clients bind through
 * StorageBinder, which hands back this instance, call setListener and then startScan; ScanTask
 * runs collectFiles on a background AsyncTask, walking every path from AppUtils.getStoragePaths
 * and passing each file to classifyFile. classifyFile sorts paths into six lists (log, temp, apk,
 * large, zero-byte, empty folder) and reports each hit to the listener. The lists are created in
 * onCreate and never cleared, so a second scan appends to the first one's results. computeSizes
 * deletes a list of paths in the background and records the freed bytes.
 */
package com.alnozo.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ScanStorageService extends Service {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    ArrayList<String> logFiles;
    ArrayList<String> tempFiles;
    ArrayList<String> apkFiles;
    ArrayList<String> largeFiles;
    ArrayList<String> zeroFiles;
    ArrayList<String> emptyFolders;

    private StorageScanListener listener;
    private StorageBinder binder = new StorageBinder();

    /**
     * Case-sensitive suffix test that includes the dot: "app.log" matches "log", while "app.LOG"
     * and a file named just "log" do not.
     */
    public static boolean hasExtension(String fileName, String extension) {
        return fileName.endsWith("." + extension);
    }

    /**
     * 10485760 is 10 × 1024 × 1024; the comparison is strict, so a file of exactly that size is
     * not large.
     */
    public static boolean isLargeFile(File file) {
        // 10MB threshold
        return file.length() > 10485760L;
    }

    /**
     * isFile() is tested first, so directories and missing paths are never reported as zero-byte.
     */
    public static boolean isZeroByteFile(File f) {
        return f.isFile() && (f == null || f.length() == 0);
    }

    /**
     * listFiles() returns null for a directory it cannot read, so an unreadable directory also
     * counts as empty.
     */
    public static boolean isEmptyFolder(File file) {
        boolean result = false;
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null || list.length == 0)
                result = true;

        }
        return result;
    }

    /**
     * Iterative depth-first walk in which the storage roots themselves are never classified, only
     * what lies below them. The stack starts with each root's direct children, files included;
     * after that only subdirectories are pushed, while files inside a popped directory are
     * classified at once. Example: a root holding "a.log" and folder D with "x.tmp" pushes both,
     * pops D to classify "x.tmp", then pops and classifies "a.log".
     */
    public void collectFiles() {
        Stack<String> stack = new Stack<>();
        HashSet<String> storagePaths = AppUtils.getStoragePaths();
        if (storagePaths != null && storagePaths.size() > 0) {
            for (String path : storagePaths) {
                File file = new File(path);
                File[] children = file.listFiles();
                if (children != null && children.length >= 1)
                    for (File f : children) {
                        stack.push(f.getAbsolutePath());
                    }
            }
        }
        while (!stack.isEmpty()) {
            String currentPath = stack.pop();
            File file = new File(currentPath);
            if (file.isFile()) {
                Log.e("FILES PARENT", file.getPath());
                classifyFile(file);
            } else {
                File[] children = file.listFiles();
                if (children != null && children.length >= 1)
                    for (File f : children) {
                        // Subdirectories are pushed and classified when popped, and only when
                        // they are empty.
                        if(f.isDirectory()){
                            stack.push(f.getAbsolutePath());
                        }else{
                            classifyFile(f);
                        }
                    }
                else
                    classifyFile(file);

            }
        }
    }


    public void setListener(StorageScanListener listener) {
        this.listener = listener;
    }

    /**
     * The checks are independent, so one path can land in several lists and trigger several
     * onFileFound calls: a 20 MB "x.apk" is reported as APK_FILE and LARGE_FILE. During a scan
     * this runs on the AsyncTask's background thread.
     */
    public void classifyFile(File file) {
        if (hasExtension(file.getName(), "log")) {
            logFiles.add(file.getPath());
            if (listener != null) listener.onFileFound(TrashType.LOG_FILE, file.getPath());
            Log.e("FILES LOG", file.getPath());
        }
        if (hasExtension(file.getName(), "tmp")) {
            tempFiles.add(file.getPath());
            if (listener != null) listener.onFileFound(TrashType.TEMP_FILE, file.getPath());
            Log.e("FILES TEMP", file.getPath());
        }
        if (hasExtension(file.getName(), "apk")) {
            apkFiles.add(file.getPath());
            if (listener != null) listener.onFileFound(TrashType.APK_FILE, file.getPath());
            Log.e("FILES APK", file.getPath());
        }
        if (isLargeFile(file)) {
            largeFiles.add(file.getPath());
            if (listener != null) listener.onFileFound(TrashType.LARGE_FILE, file.getPath());
            Log.e("FILES LARGE", file.getPath());
        }
        if (isZeroByteFile(file)) {
            zeroFiles.add(file.getPath());
            if (listener != null) listener.onFileFound(TrashType.ZERO_FILE, file.getPath());
            Log.e("FILES ZERO_FILE", file.getPath());
        }
        if (isEmptyFolder(file)) {
            emptyFolders.add(file.getPath());
            if (listener != null) listener.onFileFound(TrashType.EMPTY_FOLDER, file.getPath());
            Log.e("FILES EMPTY_FOLDER", file.getPath());
        }
    }

    /**
     * Deletes each path on a background AsyncTask and passes the summed lengths to
     * AppUtils.recordCleaned.
     */
    public void computeSizes(List<String> paths) {
        new ComputeSizeTask().execute(paths);
    }

    public void startScan() {
        new ScanTask().execute();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        logFiles = new ArrayList<>();
        tempFiles = new ArrayList<>();
        apkFiles = new ArrayList<>();
        largeFiles = new ArrayList<>();
        zeroFiles = new ArrayList<>();
        emptyFolders = new ArrayList<>();

    }



    public enum TrashType {
        EMPTY_FOLDER,
        ZERO_FILE,
        TEMP_FILE,
        APK_FILE,
        LARGE_FILE,
        LOG_FILE
    }

    public class StorageBinder extends Binder {
        public ScanStorageService getService() {
            return ScanStorageService.this;
        }
    }

    public interface StorageScanListener {
        void onScanStart();

        void onFileFound(TrashType type, String path);

        void onScanFinish();

    }

    class ComputeSizeTask extends AsyncTask<List<String>, Void, Void> {

        @Override
        protected Void doInBackground(List<String>... lists) {
            long totalSize = 0L;
            // Only the first list passed to execute is used. The length is read before deleting,
            // and only successful deletions add to the total, so three 100-byte files with one
            // failed delete record 200.
            for (String path : lists[0]) {
                File file = new File(path);
                long length = file.length();
                if (StorageHelper.deleteFileQuietly(file))
                    totalSize += length;
            }
            AppUtils.recordCleaned(ScanStorageService.this, totalSize);

            return null;
        }
    }

    class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Called on the background thread, unlike onScanFinish.
            if (listener != null) listener.onScanStart();

            collectFiles();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once collectFiles has returned.
            if (listener != null) listener.onScanFinish();
        }
    }
}
