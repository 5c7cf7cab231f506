package com.alnozo.model;

import java.util.Comparator;

/**
 * One file in a list. Entries start checked, so they count as selected until cleared.
 */
public class FileEntry {
    public String title;
    public String path;
    public long date;
    public long size;
    public int count;
    public boolean checked = true;

    public FileEntry(long date, int count, long size, String path, String title) {
        this.size = size;
        this.count = count;
        this.path = path;
        this.title = title;
        this.date = date;
        this.checked = true;
    }

    public  Comparator<FileEntry> sizeComparator = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry left, FileEntry right) {
            return compareBySize(left, right);
        }

        public int compareBySize(FileEntry left, FileEntry right) {
            // Ascending by size: sizes 4 and 10 give -1, so the 4-byte entry comes first.
            return left.size < right.size ? -1 : (left.size == right.size ? 0 : 1);
        }
    };

    public FileEntry() {
    }
}
