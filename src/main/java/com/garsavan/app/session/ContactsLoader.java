/*
 * Reads the phone's contact numbers from the contacts content provider, sorted by display name,
 * and returns one PhoneContacts per contact with its first usable number. Numbers are normalized
 * before the per-contact check. A null result means the query returned no cursor, while a phone
 * with no numbers gives an empty list.
 */
package com.garsavan.app.session;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：联系人加载工具
 */
public class ContactsLoader {
    /**
     * Order matters: the loop reads each column by its index in this array.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP
    };

    /**
     * 方法描述：手机联系人加载
     */
    public static List<PhoneContacts> loadPhoneContacts(Context context) {
        List<PhoneContacts> phoneContacts = null;
        // Records which contact ids already produced an entry; only the keys are checked.
        Map<Integer, String> contactIdsPool = new HashMap<>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, PROJECTION[1] + " ASC");
        if (cursor == null) {
            Logger.logError("加载手机联系人失败");
        } else {
            phoneContacts = new ArrayList<>();

            while (cursor.moveToNext()) {
                int contactId = cursor.getInt(cursor.getColumnIndex(PROJECTION[0]));
                String name = cursor.getString(cursor.getColumnIndex(PROJECTION[1]));
                String number = cursor.getString(cursor.getColumnIndex(PROJECTION[2]));
                cursor.getLong(cursor.getColumnIndex(PROJECTION[3]));

                //过滤空格、-等
                number = number.replace(" ", "").replace("-", "").replace("+86", "");

                //过滤同一联系人多个号码的问题
                if (!TextUtils.isEmpty(number)) {
                    if (!contactIdsPool.containsKey(contactId)) {//同一联系人可能会有很多号码信息，这里只存第一条
                        contactIdsPool.put(contactId, number);

                        PhoneContacts phoneContact = new PhoneContacts();
                        phoneContact.setContactsId(contactId);
                        phoneContact.setContactsName(name);
                        phoneContact.setPhoneNum(number);

                        // Rows arrive sorted by name, so the list keeps that order.
                        phoneContacts.add(phoneContact);
                    }
                }
            }
            cursor.close();
        }
        return phoneContacts;
    }
}
