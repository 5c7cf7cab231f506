/*
 * Content provider whose operations all do nothing. query, insert and getType return null, delete
 * and update report zero rows, and onCreate returns false.
 */
package com.alnozo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class MyContentProvider extends ContentProvider {

    public MyContentProvider() {
    }


    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        // Zero tells the caller that no rows were removed, whatever the URI or where clause.
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
