/*
 * An unchecked exception that carries a ValidLogin value along with its message text, for callers
 * that catch it to read both.
 */
package com.garsavan.app.data.network;

import com.garsavan.app.data.model.remotemodel.ValidLogin;

public class LoginException extends RuntimeException {
    /**
     * getMessage returns this field rather than the copy held by RuntimeException, though both get
     * the same constructor argument.
     */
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
