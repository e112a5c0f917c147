/*
 * Reads every phone-number row from the contacts provider and groups the numbers under their
 * contact's display name. A contact with several numbers yields several rows, and these are merged
 * into one list. Two different contacts with the same name, once spaces are removed, are merged
 * too, because the map key is the name and not the contact ID.
 */
package com.velvalin.hzphcard.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.velvalin.acommon.guava.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ****************************************************
 * 描述 :联系人操作类
 * *****************************************************
 */

public class ContactsOperation {

    /**
     * 查询手机联系人 手机号可能有多个，存入集合
     *
     * @return key:联系人姓名 , value:联系人号码集合
     */
    public static Map<String, List<String>> queryPhoneContacts(Context context) {
        Map<String, List<String>> contacts = new HashMap<>();
        // URI
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // 查询的字段
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};

        // 排序
        String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " asc";
        ContentResolver resolver = context.getContentResolver();
        // Needs the READ_CONTACTS permission. Rows come back in the provider's primary sort-key
        // order, and that order decides the order of numbers within each list.
        Cursor cursor = resolver.query(uri, projection, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String contactName = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // Rows missing either a number or a name are skipped completely.
                if (!Strings.isNullOrEmpty(phoneNumber) && !Strings.isNullOrEmpty(contactName)) {
                    phoneNumber = phoneNumber.trim();
                    // All spaces are removed from the name, so "A B" and "AB" end up under the
                    // same key.
                    contactName = contactName.trim().replace(" ", "");
                    // Numbers are not checked for duplicates, so a number stored twice appears
                    // twice in the list.
                    List<String> numberList = contacts.get(contactName);
                    if (numberList == null) {
                        numberList = new ArrayList<>();
                        numberList.add(phoneNumber);
                        contacts.put(contactName, numberList);
                    } else {
                        numberList.add(phoneNumber);
                    }
                }
            }
            cursor.close();
        }
        // Returns an empty map when the query returns no cursor or no usable rows.
        return contacts;
    }
}
