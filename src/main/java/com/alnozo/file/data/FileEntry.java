/*
 * A value object built by AppLoader. Only checked changes after construction, and it is set
 * directly by whoever shows the list.
 */
package com.alnozo.file.data;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the add-to-white-list list: its icon, its label and its package name. The
 * path is the package name, which FileAdapter uses to open the app's details. Entries start
 * unticked.
 */
public class FileEntry {
    /**
     * Public and mutable so a list can tick rows without a setter.
     */
    public boolean checked = false;
    private Drawable icon;
    private String name;
    private String packageName;

    public FileEntry(Drawable icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the package name, the same value as getPackageName.
     */
    public String getPath() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
