/*
 * Reads phone-number rows from the Android contacts provider and turns each into a PhoneContact
 * stamped with the current user from PrefsHelper. getAllContacts walks the rows unsorted and keeps
 * those with a non-empty number. getContact sorts by the provider's sort_key column and keeps rows
 * with a non-null name. Neither method merges rows, so a contact with several numbers yields one
 * entry per number.
 */
package net.eltatra.doctor.dao2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.PhoneContact;
import net.eltatra.doctor.util2.PrefsHelper;

public class ContactReader {
	/**
	 * Used only by getAllContacts; getContact queries through the Context passed to it instead.
	 */
	private Context context;

	public ContactReader(Context context) {
		this.context = context;
	}

	/**
	 * Upper-cases the first character and returns it if it is a letter A to Z, otherwise "#":
	 * "zhang" gives "Z", "9abc" gives "#". An empty string throws StringIndexOutOfBoundsException
	 * and null throws NullPointerException.
	 */
	private static String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}
	}

	public List<PhoneContact> getAllContacts() {
		ContentResolver resolver = context.getContentResolver();

		List<PhoneContact> phones = new ArrayList<PhoneContact>();

		// 获取库Phon表字段
		String[] phonesProjection = new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				phonesProjection, null, null, null);

		while (phoneCursor.moveToNext()) {

			PhoneContact contact = new PhoneContact();
			// 得到手机号码
			String name = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));
			String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
			// Rows with a null or empty number are skipped, but a row with a number and a null
			// name is kept.
			if (!TextUtils.isEmpty(phoneNumber)) {
				contact.setName(name);
				contact.setPhone(phoneNumber);
				// No photo bitmap is attached to contacts read here.
				contact.setBitphone(null);
				contact.setDpnumber(PrefsHelper.getInstance().getCurrentUser());
				phones.add(contact);
			}
		}

		phoneCursor.close();
		return phones;
	}
	
	
	
	public ArrayList<PhoneContact> getContact(Context context) {
		ArrayList<PhoneContact> list = new ArrayList<PhoneContact>();
		Cursor cursor = null;
		try {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;// 获取手机联系人的Uri地址
		// 利用ContentProvider进行查询，返回给cursor
		cursor = context.getContentResolver().query(uri, new String[] {
				Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID,
				Phone.NUMBER }, null, null, "sort_key");

			// On an empty result moveToFirst returns false and the empty list is returned.
			if (cursor.moveToFirst()) { // 判断指针是否指向头部，若无，表明游标所指位置本不存在数据
				do {

					PhoneContact contact = new PhoneContact();
					String phoneNo = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
					// Indices 0 and 1 follow the projection order above (display name, then
					// sort_key), so reordering that array changes what these read.
					String name = cursor.getString(0);
					// An empty or null sort_key makes getSortKey throw, which jumps to the catch
					// and returns only the contacts gathered so far.
					String sortKey = getSortKey(cursor.getString(1));
					int contactId = cursor.getInt(cursor
							.getColumnIndex(Phone.CONTACT_ID));

					// 设置联系人资料，如姓名，号码等
					contact.setName(name);
					contact.setPhone(phoneNo);
					contact.setDpnumber(PrefsHelper.getInstance().getCurrentUser());
					
					// Rows without a display name are dropped; the phone number may still be null.
					if (name != null) {
						list.add(contact);
					}
				} while (cursor.moveToNext()); // 判断cursor的位置，若该位置之后还有数据，则返回true
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// cursor stays null if the query itself threw before assignment.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
