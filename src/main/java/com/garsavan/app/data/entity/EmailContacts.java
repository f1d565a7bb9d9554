/*
 * Adds one email string to its superclass; toString prints only that email.
 */
package com.garsavan.app.data.entity;

import com.ralverel.tools.quickIndex.b.a_2;

/**
 * 描述：邮件联系人实体
 */
public class EmailContacts extends a_2 {

    public String email;

    @Override
    public String toString() {
        return "EmailContacts{" +
                ", email='" + email + '\'' +
                '}';
    }
}
