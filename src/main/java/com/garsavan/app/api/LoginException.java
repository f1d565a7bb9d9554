/*
 * Unchecked exception that ApiResultFunc throws for an ILLEGAL_TOKEN response. It carries the
 * message and the ValidLogin payload that ApiSubscriber forwards as a repeat-login event.
 */
package com.garsavan.app.api;

import com.garsavan.app.data.entity.ValidLogin;

public class LoginException extends RuntimeException {

    private String message;
    private ValidLogin validLogin;

    public LoginException(String message, ValidLogin validLogin) {
        super(message);

        this.message = message;
        this.validLogin = validLogin;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public ValidLogin getValidLogin() {
        return validLogin;
    }
}
