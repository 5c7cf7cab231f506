/*
 * Turns a phone number into a contact's display name through the contacts phone lookup. It returns
 * the number itself when no contact matches, when the name is null, or when the lookup rejects the
 * number with IllegalArgumentException.
 */
package com.alnozo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class ContactUtils {

	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNumber);

		Cursor cursor;
		try {
			cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

			cursor.moveToFirst();
			if (cursor.moveToFirst()) {
				int colName = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				Log.d("ManagerContacts", "name: " + cursor.getString(colName));
				final String name = cursor.getString(colName);
				if (name != null) {
					cursor.close();
					return name;
				}
			}
			cursor.close();
		} catch (IllegalArgumentException e) {
		}

		return phoneNumber;
	}

}
