/*
 * Reads the name and number of every entry in the phone-number table of the Contacts provider into
 * PhoneContactor objects. Because the query runs over numbers rather than people, a contact with
 * two numbers yields two objects.
 */
package net.eltatra.doctor.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.dao.ContactsDao;
import net.eltatra.doctor.entity.PhoneContactor;

/** The phone's own contacts, one for each number. */
public class ContactsDaoImpl implements ContactsDao {

	private final Context context;

	public ContactsDaoImpl(Context context) {
		this.context = context;
	}

	@Override
	public List<PhoneContactor> getAllContacts() {
		List<PhoneContactor> contacts = new ArrayList<PhoneContactor>();
		// Only two columns are projected, so indexes 0 and 1 below are the name and the number, in
		// that order. Without the READ_CONTACTS permission, this query throws a SecurityException.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// ContentResolver.query can return null, for example when the provider is unavailable; an
		// empty list is returned in that case.
		if (cursor == null) {
			return contacts;
		}
		while (cursor.moveToNext()) {
			PhoneContactor contact = new PhoneContactor();
			contact.setName(cursor.getString(0));
			contact.setPhone(cursor.getString(1));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
}
