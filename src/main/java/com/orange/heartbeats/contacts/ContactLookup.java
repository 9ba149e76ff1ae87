/*
 * Reads one contact's id, display name, phone number and phone type from the content URI it is
 * given and returns them in a string map under the keys contactID, name, number and mobileType.
 */
package com.orange.heartbeats.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;

public class ContactLookup {

	public static HashMap<String, String> getContactDetails(Context context, Uri data) {
		String name = "";
		String number = "";
		String mobileType = "";
		String contactID = "";

		HashMap<String, String> contactInfo = new HashMap<>();
		ContentResolver contactResolver = context.getContentResolver();
		String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
		                       ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
		Cursor cursor = contactResolver.query(data, projection, null, null, null);

		// Only the first row is read; when the query returns no rows, all four keys are still put
		// with empty-string values.
		if (cursor.moveToFirst()) {
			contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			mobileType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		}
		contactInfo.put("contactID", contactID);
		contactInfo.put("name", name);
		contactInfo.put("number", number);
		contactInfo.put("mobileType", mobileType);
        // Closing here releases the query's cursor after its strings have been copied into the
        // map.
        cursor.close();


		return contactInfo;
	}
}
