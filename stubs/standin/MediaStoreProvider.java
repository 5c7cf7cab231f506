// Stand-in for the system MediaStore files provider (content://media/external/file), which Robolectric lacks.
// An in-memory SQLite table with MediaStore's column order (_id, _data, _size first); tests and the start
// register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package standin;

public class MediaStoreProvider extends TableProvider {

    public MediaStoreProvider() {
        super("files", "_data TEXT, _size INTEGER, title TEXT, mime_type TEXT, date_modified INTEGER");
    }
}
