/*
 * initialize lists the storage root once. For each non-system package it compares every root
 * folder with the package name and label, and writes the first match. queryPackage later looks up
 * a row by package. Writes use replace-on-conflict on the package key, so rerunning refreshes a
 * row rather than duplicating it. Callers own the returned Cursor and must close it.
 */
package com.alnozo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * Keeps, in the app's own SQLite database, one row per installed user app that owns a folder at the
 * root of external storage (a folder named like the app's package or its label, ignoring case):
 * the package, the label and the folder's path relative to the root. Rows of apps removed since
 * stay, so the folder can still be offered for cleaning after the uninstall.
 */
public class AppInitializer extends SQLiteOpenHelper {

    private static final String DATABASE = "app_folders.db";
    private static final String TABLE = "app_folder";

    private Context context;

    public AppInitializer(Context context) {
        // Schema version 1, with an onUpgrade that changes nothing.
        super(context, DATABASE, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package primary key is what lets the insert below replace an existing row.
        db.execSQL("CREATE TABLE " + TABLE + " (package TEXT PRIMARY KEY, name TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records the root folder of every installed user app that has one.
     */
    public void initialize() {
        // Null when the storage root cannot be listed. Nothing is written then, and existing rows
        // are kept.
        File[] folders = Environment.getExternalStorageDirectory().listFiles();
        if (folders == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        SQLiteDatabase db = getWritableDatabase();
        for (PackageInfo p : pm.getInstalledPackages(0)) {
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            String label = p.applicationInfo.loadLabel(pm).toString();
            for (File folder : folders) {
                // A package com.example.notes labelled Notes matches a root folder named notes or
                // NOTES. The match is by name only, so an unrelated folder with the same name also
                // counts.
                if (folder.isDirectory() && (folder.getName().equalsIgnoreCase(p.packageName)
                        || folder.getName().equalsIgnoreCase(label))) {
                    ContentValues values = new ContentValues();
                    values.put("package", p.packageName);
                    values.put("name", label);
                    // Only the folder's name is stored, relative to the storage root.
                    values.put("path", folder.getName());
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // Stops at the first match in listFiles order, which is not sorted, so with
                    // two matching folders either one may be recorded.
                    break;
                }
            }
        }
    }

    /**
     * The row recorded for the package, with its "path" and "name" columns; empty when none is.
     */
    public Cursor queryPackage(String packageName) {
        // The returned cursor starts before the first row. getCount is 0 when the package has no
        // row, and at most 1 otherwise.
        return getReadableDatabase().query(TABLE, new String[]{"path", "name"}, "package = ?",
                new String[]{packageName}, null, null, null);
    }
}
