// Stand-in for the system contacts provider's phone lookup (ContactsContract.PhoneLookup,
// content://com.android.contacts/phone_lookup/<number>), which Robolectric lacks. An in-memory SQLite table of
// contacts (display_name, number): a lookup returns the rows whose number equals the last path segment, and an
// insert (values display_name, number) adds a contact. Tests and the start register it with
// Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
package standin;

import android.database.Cursor;
import android.net.Uri;

public class ContactsProvider extends TableProvider {

    public ContactsProvider() {
        super("contacts", "display_name TEXT, number TEXT");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection is replaced and numbers must match exactly, while the real lookup
        // compares numbers loosely, ignoring their formatting.
        return super.query(uri, projection, "number = ?", new String[]{uri.getLastPathSegment()}, sortOrder);
    }
}
