package com.alnozo.model;

import android.content.Context;

/**
 * File record with a modified time. Records start checked, so new ones count as selected.
 */
public class FileRecord {
    public String title;
    public String path;
    public long modified;
    public long size;
    public int count;
    public boolean checked = true;

    public FileRecord(Context context, long size, String title, String path, long modified, int count) {
        this.title = title;
        this.path = path;
        this.modified = modified;
        this.checked = true;
        this.count = count;
        this.size = size;
    }

    public FileRecord() {
    }
}
