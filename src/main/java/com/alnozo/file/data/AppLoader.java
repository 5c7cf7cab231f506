/*
 * The package manager's installed list is read once and system packages are skipped. The caller's
 * list is filled in the package manager's order, without sorting.
 */
package com.alnozo.file.data;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the installed user apps (those without the system flag) as FileEntry rows.
 */
public class AppLoader {

    /**
     * Replaces the contents of the given list with one entry per installed user app and returns
     * that same list.
     */
    public static ArrayList<FileEntry> loadApps(ArrayList<FileEntry> apps, Activity activity) {
        // Clearing first means a second call does not duplicate rows. Whatever the caller's list
        // held before is lost.
        apps.clear();
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo p : packages) {
            // A bit test on FLAG_SYSTEM. Updated system apps also carry this flag, so they are
            // skipped too.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // Each label and icon is loaded on the calling thread, one package at a time.
            String label = p.applicationInfo.loadLabel(pm).toString();
            apps.add(new FileEntry(p.applicationInfo.loadIcon(pm), label, p.packageName));
        }
        return apps;
    }
}
