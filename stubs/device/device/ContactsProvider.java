/*
 * Part of the Robolectric device stand-in (stubs/device): the phone's contacts (authority
 * com.android.contacts), one contact that the contact picker returns, keeping the columns the app
 * writes (custom_ringtone).
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
    private final Map<String, Object> contact = new HashMap<>();

    @Override
    public boolean onCreate() {
        contact.put(ContactsContract.Contacts._ID, 1L);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Sam");
        return true;
    }

    /** What the contact picker answers. */
    Uri pick() {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri, selection and sort order are ignored: every query gets the one contact, unlike
        // the phone's provider, which filters by them.
        String[] columns = projection != null ? projection : contact.keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = contact.get(columns[i]);
        }
        c.addRow(row);
        return c;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Any column is stored, whatever the uri or selection.
        for (String key : values.keySet()) {
            contact.put(key, values.get(key));
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
