package com.alnozo.model;

import android.content.Context;

/**
 * One text message. Records start checked, so new ones count as selected.
 */
public class FileRecord {
    public String address;
    public String body;
    public long date;
    public long id;
    public int type;
    public boolean checked = true;

    public FileRecord(Context context, long id, String address, String body, long date, int type) {
        this.address = address;
        this.body = body;
        this.date = date;
        this.checked = true;
        this.type = type;
        this.id = id;
    }

    public FileRecord() {
    }
}
