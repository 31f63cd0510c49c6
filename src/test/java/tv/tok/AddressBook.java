package tv.tok;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's address book in the tests: 李雷 (id 1) with a phone number, 韩梅梅 (id 2) with an
 * email address only, answering the contacts provider's queries by name ("LIKE ?") and by
 * contact id, as the platform's provider does.
 */
public class AddressBook extends ContentProvider {

    public static final String PHONE = "13900002001";
    public static final String EMAIL = "meimei@mail.example";

    private static final String[][] CONTACTS = {{"1", "李雷", PHONE, null}, {"2", "韩梅梅", null, EMAIL}};

    public static void install() {
        org.robolectric.Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean byName = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        int column = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? 2 : 3;
        for (String[] contact : CONTACTS) {
            if (byName) {
                if (contact[1].contains(selectionArgs[0].replace("%", ""))) {
                    cursor.addRow(new Object[] {contact[0], contact[1], null});
                }
            } else if (contact[0].equals(selectionArgs[0]) && contact[column] != null) {
                cursor.addRow(new Object[] {contact[column]});
            }
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
