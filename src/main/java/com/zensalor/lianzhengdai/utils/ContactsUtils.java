/*
 * Reads the name and phone number of one contact picked in the address book, through the
 * application's content resolver. The picked row is read first. When it yields no number, the
 * contact id read from it is used to find a number in the phone data table. Both slots of the
 * returned array are never null.
 */
package com.zensalor.lianzhengdai.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zensalor.lianzhengdai.base.MyApplication;

/**
 * 功能：读取通讯录选中的联系人
 */
public class ContactsUtils {

    /**
     * Name and number of the contact the picker returned: [0] name, [1] number ("" when missing).
     * The Uri is a phone row (phone_v2 picker) or a contact row.
     */
    public static String[] getPhoneContacts(Uri uri) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        String[] result = new String[2];
        String contactId = null;
        // A null projection asks for all columns, so both row kinds can be probed by column name.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is used.
                if (cursor.moveToFirst()) {
                    result[0] = string(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                    result[1] = string(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
                    contactId = string(cursor, ContactsContract.Contacts._ID);
                }
            } finally {
                cursor.close();
            }
        }
        // This runs only when no number was read but an id was. With no row at all, contactId
        // stays null and both slots end up "".
        if (result[1] == null && contactId != null) {
            // A contact row: its first phone number.
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phones != null) {
                try {
                    if (phones.moveToFirst()) {
                        // When the contact has several numbers, this takes the first row in the
                        // provider's default order.
                        result[1] = phones.getString(0);
                    }
                } finally {
                    phones.close();
                }
            }
        }
        // Turns missing values into "", so a Uri with no rows gives {"", ""}.
        for (int i = 0; i < result.length; i++) {
            if (result[i] == null) {
                result[i] = "";
            }
        }
        return result;
    }

    /**
     * getColumnIndex gives -1 for an absent column; that maps to null instead of calling getString
     * with it, so one path serves both row kinds.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
