// Stand-in for the system SMS provider (content://sms/, and content://sms/<id> for one message), which
// Robolectric lacks. An in-memory SQLite table with the Telephony.Sms columns the app reads and writes (_id,
// address, date, type, body, status); tests and the start register it with
// Robolectric.setupContentProvider(SmsProvider.class, "sms").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, date INTEGER,"
                        + " type INTEGER, body TEXT, status INTEGER DEFAULT -1, read INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Uri.parse("content://sms"), helper.getWritableDatabase().insert("sms", null, values));
    }

    /** content://sms/<id> deletes that message; content://sms/ deletes by the selection. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            return helper.getWritableDatabase().delete("sms", "_id = ?", new String[]{id});
        }
        return helper.getWritableDatabase().delete("sms", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("sms", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
