/*
 * Reacts to package install and removal broadcasts. On install, it lists the .apk files in the
 * media store and, for each one whose package matches the new package, starts BroadcastInstall
 * with that apk's details. On removal, it looks the package up through AppInitializer; if a folder
 * is recorded and exists under external storage with a positive size, it starts
 * CleanFolderAppRemoved. Any exception in onReceive is shown as a toast instead of being rethrown.
 */
package com.alnozo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alnozo.file.BroadcastInstall;
import com.alnozo.file.apk.ApkFile;
import com.alnozo.ui.CleanFolderAppRemoved;
import com.alnozo.util.AppInitializer;
import com.alnozo.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class InstallOrUninstallApp extends BroadcastReceiver {
    //collect the apk files found on external storage
    public static ArrayList<ApkFile> findApkFiles(Context context) {

        ArrayList<ApkFile> apkFiles = new ArrayList<>();
        // The null projection returns every column, and the loop reads by fixed positions 1 and 2.
        // The pattern matches ".apk" anywhere in the path, so "a.apk.bak" matches too.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null,
                MediaStore.Files.FileColumns.DATA + " like ?",
                new String[]{"%.apk%"},
                null);
        PackageManager pm = context.getPackageManager();
        assert cursor != null;
        while (cursor.moveToNext()) {
            // Read as an int and widened to long, so the value is limited to the int range.
            long size = cursor.getInt(2);
            String dataPath = cursor.getString(1);
            PackageInfo info = pm.getPackageArchiveInfo(dataPath, 0);
            // Files the package manager cannot parse as an archive are skipped and never reach the
            // list.
            if (info == null) {
                continue;
            }
            Drawable icon = info.applicationInfo.loadIcon(pm);
            String packageName = info.applicationInfo.packageName;
            String name = new File(dataPath).getName();
            try {
                // The label comes from the installed package, so name stays the file's name for an
                // apk whose package is not installed.
                name = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int version = info.versionCode;
            String versionName = info.versionName;
            // Each apk entry records whether its package is installed right now.
            boolean isInstalled = isPackageInstalled(context, packageName);
            ApkFile apk = new ApkFile(icon, name, dataPath, packageName, version, versionName, size, isInstalled);
            apkFiles.add(apk);
        }
        if (cursor != null) {
            cursor.close();
        }

        return apkFiles;
    }

    //check if the application is installed
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters: NameNotFoundException means not installed,
            // and any other result means installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            intent.getExtras();

            //************ Application is installed ************
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data URI has the form "package:com.example.app", and its scheme-specific
                // part is the bare package name.
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                ArrayList<ApkFile> apkFiles = findApkFiles(context);
                for (int i = 0; i < apkFiles.size(); i++) {
                    String apkPackageName = apkFiles.get(i).getPackageName();
                    // compareTo == 0 is an exact match. Several apk files with the same package
                    // each start their own BroadcastInstall, and each clears the task before it.
                    if (apkPackageName.compareTo(packageName) == 0) {
                        Intent installIntent = new Intent(context, BroadcastInstall.class);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        installIntent.putExtra("package", packageName);
                        installIntent.putExtra("version", apkFiles.get(i).getVersion());
                        installIntent.putExtra("name", apkFiles.get(i).getName());
                        installIntent.putExtra("size", apkFiles.get(i).getSize());
                        installIntent.putExtra("path", apkFiles.get(i).getPath());
                        context.startActivity(installIntent);
                    }
                }
            }
            //************ Application is uninstalled ************
            else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) | intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();

                AppInitializer initializer = new AppInitializer(context);
                Cursor cursor = initializer.queryPackage(packageName);

                // Only the first row for the package is used.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    cursor.close();

                    // The recorded path is relative to the external storage root, so "SomeApp"
                    // becomes "<external root>/SomeApp".
                    String pathFolder = Environment.getExternalStorageDirectory() + "/";
                    pathFolder = pathFolder + path;
                    long folder_size = 0;

                    File folder = new File(pathFolder);
                    if (folder.exists()) {
                        folder_size = StorageHelper.getFolderSize(folder);
                        // An empty folder (size 0) ends the handling without starting the clean
                        // screen.
                        if (folder_size <= 0) return;
                        Intent cleanIntent = new Intent(context, CleanFolderAppRemoved.class);
                        cleanIntent.putExtra("folder", path);
                        cleanIntent.putExtra("package", packageName);
                        cleanIntent.putExtra("name", name);
                        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(cleanIntent);
                    }

                } else if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
