/*
 * Serves a fixed list of people to contact lookups in Robolectric tests. give stores the rows in a
 * static field and registers this provider for the contacts authority. After that, query answers
 * the contacts URI with one row per person, and every other URI with phone rows, optionally
 * narrowed to one contact id. Inserts, deletes and updates are accepted but change nothing.
 */
package net.eltatra.doctor.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's contacts, as the contacts provider gives them: the people (name, sort key, id, number) that
 * {@link #give} puts on the phone, as contacts and as their phone numbers (all, or one contact's).
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Column order matches the slots of each person array, so indexOf on a column name gives the
     * slot to read: name 0, sort key 1, contact id 2, number 3.
     */
    private static final List<String> PHONE_COLUMNS = Arrays.asList(Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER);

    /**
     * Static so that the provider instance Robolectric builds reads what give stored; a later give
     * replaces the whole list.
     */
    private static String[][] people;

    /** Puts these people ({name, sort key, id, number} each) in the phone's contacts. */
    public static void give(String[]... people) {
        PhoneContacts.people = people;
        // Registering after storing the people means the new provider sees them from its first
        // query; resolver calls to the contacts authority then reach this class.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The contacts listing ignores projection, selection and order, and marks each person as
        // having a number, so a reader goes on to ask for numbers.
        if (uri.equals(Contacts.CONTENT_URI)) {
            MatrixCursor contacts = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (String[] person : people) {
                contacts.addRow(new Object[] {person[2], person[0], 1});
            }
            return contacts;
        }
        // Any other URI is answered as phone numbers; with no projection, all four columns come
        // back in PHONE_COLUMNS order.
        String[] columns = projection == null ? PHONE_COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor numbers = new MatrixCursor(columns);
        for (String[] person : people) {
            // Selection is reduced to its digits and matched against the contact id, e.g.
            // "contact_id = 7" keeps only the person whose id is "7"; args are not consulted, and
            // a null selection keeps everyone.
            if (selection == null || selection.replaceAll("\\D", "").equals(person[2])) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = person[PHONE_COLUMNS.indexOf(columns[i])];
                }
                numbers.addRow(row);
            }
        }
        return numbers;
    }

    @Override
    public boolean onCreate() {
        return true;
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

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
