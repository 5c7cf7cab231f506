/*
 * A record whose three fields are set in the constructor and only read afterwards.
 */
package com.alnozo.model;

import android.graphics.drawable.Drawable;

/**
 * One cache folder found by CleanerService: its path, the bytes it holds and the owning app's icon.
 */
public class CacheEntry {
    /**
     * A folder path. Cleaning empties this folder but keeps the folder itself.
     */
    private String path;
    /**
     * Bytes measured at scan time. Deleting the folder's contents later does not update this
     * value.
     */
    private long sizeInBytes;
    private Drawable icon;

    public CacheEntry(String path, long sizeInBytes, Drawable icon) {
        this.path = path;
        this.sizeInBytes = sizeInBytes;
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public Drawable getIcon() {
        return icon;
    }
}
