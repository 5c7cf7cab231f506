/*
 * A plain holder filled only through the constructor. Its fields have no setters, so an instance
 * keeps the values it was built with.
 */
package com.alnozo.file.apk;

import android.graphics.drawable.Drawable;

/**
 * One APK file found on storage: its icon, label, path, package, version, size in bytes and
 * whether that package is installed.
 */
public class ApkFile {
    private Drawable icon;
    private String name;
    private String path;
    private String packageName;
    /**
     * Numeric version, returned as an int by getVersion. versionName keeps the readable text
     * separately.
     */
    private int version;
    private String versionName;
    /**
     * Size in bytes as passed to the constructor, not measured here.
     */
    private long size;
    /**
     * Whether the package was installed when the object was built. Nothing refreshes it later.
     */
    private boolean installed;

    public ApkFile(Drawable icon, String name, String path, String packageName, int version,
                   String versionName, long size, boolean installed) {
        this.icon = icon;
        this.name = name;
        this.path = path;
        this.packageName = packageName;
        this.version = version;
        this.versionName = versionName;
        this.size = size;
        this.installed = installed;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public long getSize() {
        return size;
    }
}
