/*
 * Holds one installed app's package name, label, icon, size in bytes and last-update time, plus a
 * public selected flag that callers toggle directly. SortComparator orders instances by the static
 * sortMode, which all comparators share and which must be set before sorting; a null mode makes
 * the switch throw NullPointerException.
 */
package com.alnozo.model;

import android.graphics.drawable.Drawable;

import com.alnozo.adapter.SystemAppAdapter.SortOrder;

import java.util.Comparator;

public class AppInfo {
    public boolean selected;
    private String packageName, label;
    private Drawable icon;
    /**
     * getSize and getSizeInBytes both return this same size field.
     */
    private long size, date;

    public AppInfo(String packageName, String label, Drawable icon,
                   long sizeInBytes, long updateTime, boolean isSystem) {
        this.size = sizeInBytes;
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.system = isSystem;
        this.date = updateTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public long getSizeInBytes() {
        return this.size;
    }

    public String getPackageName() {
        return this.packageName;
    }

    private boolean system;

    /**
     * This raw Comparator casts both arguments to AppInfo, so any other element type throws
     * ClassCastException.
     */
    public static class SortComparator implements Comparator {
        public static SortOrder sortMode;

        @Override
        public int compare(Object o, Object o1) {
            return compareByMode((AppInfo) o, (AppInfo) o1);
        }

        public int compareByMode(AppInfo left, AppInfo right) {
            switch (sortMode) {
                case APP_NAME:
                    // Name ordering compares labels, not package names, and is case-sensitive.
                    return left.getLabel().compareTo(right.getLabel());
                case APP_SIZE:
                    // Sizes are sorted in descending order: sizes 5 and 9 give 1, so the larger
                    // app comes first.
                    return (left.size < right.size) ? 1 : (left.size == right.size) ? 0 : -1;
                case APP_DATE:
                    // Newest update first, using the same reversed pattern as size.
                    return (left.date < right.date) ? 1 : (left.date == right.date) ? 0 : -1;
                // Any other mode falls back to label ordering.
                default:
                    return left.getLabel().compareTo(right.getLabel());
            }
        }
    }
}
