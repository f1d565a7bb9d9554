/*
 * Adds an email address to the quick-index SortModel; toString prints only the email and no
 * inherited fields.
 */
package com.garsavan.app.data.model.remotemodel;

import com.ralverel.tools.quickIndex.model.SortModel;

/**
 * 邮箱联系人
 */

public class EmailContacts extends SortModel {

    public String email;

    @Override
    public String toString() {
        return "EmailContacts{" +
                ", email='" + email + '\'' +
                '}';
    }
}
