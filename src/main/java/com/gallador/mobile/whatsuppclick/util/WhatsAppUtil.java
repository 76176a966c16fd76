/*
 * Looks the number up through the contacts provider's phone lookup and returns on any match.
 * Otherwise it inserts a raw contact plus its name and mobile-number rows in one batch, and that
 * batch's exceptions go to the caller.
 */
package com.gallador.mobile.whatsuppclick.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Keeps a phone contact for a WhatsApp number, so the user can reach it from WhatsApp.
 */
public class WhatsAppUtil {

	/**
	 * Adds a contact named displayName with phoneNumber, unless the number is already a contact.
	 * Does nothing while either is unknown.
	 */
	public static void initWAContact(Context context, String displayName, String phoneNumber)
			throws RemoteException, OperationApplicationException {
		if (displayName == null || phoneNumber == null) {
			return;
		}

		// Uri.encode escapes characters such as '+' or spaces, so the whole number stays one path
		// segment of the filter URI.
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		// Only _ID is asked for because a match only has to exist.
		Cursor cursor = context.getContentResolver().query(lookup,
				new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
		// A null cursor counts as no match, so the contact is still inserted.
		if (cursor != null) {
			try {
				// The early return still closes the cursor through the finally block.
				if (cursor.moveToFirst()) {
					return;
				}
			} finally {
				cursor.close();
			}
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name make a local contact that no sync account owns.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		// Back reference 0 takes the raw contact id from the first operation's result, so the raw
		// contact insert must stay first in ops.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
				.build());
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
