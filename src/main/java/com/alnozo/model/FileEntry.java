package com.alnozo.model;

import java.util.Comparator;

/**
 * One call-log entry. Entries start checked, so they count as selected until cleared.
 */
public class FileEntry {
    public String name;
    public String number;
    public long id;
    public long date;
    public int type;
    public boolean checked = true;

    public FileEntry(long id, int type, long date, String number, String name) {
        this.date = date;
        this.type = type;
        this.number = number;
        this.name = name;
        this.id = id;
        this.checked = true;
    }

    public  Comparator<FileEntry> dateComparator = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry left, FileEntry right) {
            return compareByDate(left, right);
        }

        public int compareByDate(FileEntry left, FileEntry right) {
            // Ascending by date: dates 4 and 10 give -1, so the earlier entry comes first.
            return left.date < right.date ? -1 : (left.date == right.date ? 0 : 1);
        }
    };

    public FileEntry() {
    }
}
