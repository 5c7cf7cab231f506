// Stand-in for the system SMS provider (content://sms/, and content://sms/<id> for one message), which
// Robolectric lacks. An in-memory SQLite table with the Telephony.Sms columns the app reads and writes (_id,
// address, date, type, body, status); tests and the start register it with
// Robolectric.setupContentProvider(SmsProvider.class, "sms").
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

public class SmsProvider extends TableProvider {

    public SmsProvider() {
        super("sms", "address TEXT, date INTEGER, type INTEGER, body TEXT, status INTEGER DEFAULT -1, read INTEGER DEFAULT 0");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Uri.parse("content://sms"), helper.getWritableDatabase().insert(table, null, values));
    }

    /** content://sms/<id> deletes that message; content://sms/ deletes by the selection. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        // Segments such as inbox fail this test, so the selection covers all messages, unlike the
        // system provider's delete for one box.
        if (id != null && id.matches("\\d+")) {
            return super.delete(uri, "_id = ?", new String[]{id});
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
