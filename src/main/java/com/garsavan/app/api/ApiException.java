/*
 * Builds unchecked exceptions for failed API calls. The message is either given directly or looked
 * up from an integer server state code. The int constructor resolves the code through
 * getApiExceptionMessage before delegating to the String constructor, so the stored text is always
 * one of the ResponseState msg values. The lookup compares the code with each ResponseState
 * constant in turn, and any code it does not list falls back to the UNKNOWN_ERROR text. A nested
 * LoginException carries an int code and a replaceable message, and it is a separate type from the
 * top-level LoginException in this package.
 */
package com.garsavan.app.api;

import com.garsavan.app.data.ResponseState;

/**
 * Extends RuntimeException so it can be thrown from an Rx Func1 such as ApiResultFunc without
 * being declared; ApiSubscriber shows its getMessage text as is.
 */
public class ApiException extends RuntimeException {

    public ApiException(int code) {
        // The lookup must be a static helper because no instance code can run before this(...);
        // the resolved text becomes the Throwable message.
        this(getApiExceptionMessage(code));
    }

    public ApiException(String detailMessage) {
        // Used when the caller already has the text; it is passed to RuntimeException unchanged,
        // with no code lookup.
        super(detailMessage);
    }

    /**
     * 请求异常信息
     */
    private static String getApiExceptionMessage(int state) {
        // Starts empty, but every branch, including the final else, overwrites it, so the initial
        // empty value is never returned.
        String message = "";
        // Each branch compares the code with one constant's state and copies that constant's msg.
        // The first match wins, so if two constants shared a state value, only the earlier branch
        // here would ever apply. Example: a state equal to ResponseState.SERVER_ERROR.state passes
        // the first four tests and returns SERVER_ERROR.msg.
        if (ResponseState.UNKNOWN_ERROR.state == state) {
            message = ResponseState.UNKNOWN_ERROR.msg;

        } else if (ResponseState.ILLEGAL_TOKEN.state == state) {
            message = ResponseState.ILLEGAL_TOKEN.msg;
        } else if (ResponseState.EXPIRED_TOKEN.state == state) {
            message = ResponseState.EXPIRED_TOKEN.msg;
        } else if (ResponseState.UNAUTHORIZED.state == state) {
            message = ResponseState.UNAUTHORIZED.msg;
        } else if (ResponseState.SERVER_ERROR.state == state) {
            message = ResponseState.SERVER_ERROR.msg;
        } else if (ResponseState.USER_NAME_EXISTED.state == state) {
            message = ResponseState.USER_NAME_EXISTED.msg;
        } else if (ResponseState.USER_EMAIL_EXISTED1.state == state) {
            // USER_EMAIL_EXISTED1 and the later USER_EMAIL_EXISTED are separate constants, and
            // each is matched by its own state value.
            message = ResponseState.USER_EMAIL_EXISTED1.msg;
        } else if (ResponseState.USER_NOT_EXISTED.state == state) {
            message = ResponseState.USER_NOT_EXISTED.msg;
        } else if (ResponseState.USER_ACCOUNT_LENGTH_ILLEGAL.state == state) {
            message = ResponseState.USER_ACCOUNT_LENGTH_ILLEGAL.msg;
        } else if (ResponseState.USER_ACCOUNT_EXISTED.state == state) {
            message = ResponseState.USER_ACCOUNT_EXISTED.msg;
        } else if (ResponseState.USER_ACCOUNT_NOT_EXISTED.state == state) {
            message = ResponseState.USER_ACCOUNT_NOT_EXISTED.msg;
        } else if (ResponseState.USER_EMAIL_EXISTED.state == state) {
            message = ResponseState.USER_EMAIL_EXISTED.msg;
        } else if (ResponseState.USER_ACCOUNT_PASSWORD_UNMATCH.state == state) {
            message = ResponseState.USER_ACCOUNT_PASSWORD_UNMATCH.msg;
        } else if (ResponseState.USER_LINK_EXPIRED.state == state) {
            message = ResponseState.USER_LINK_EXPIRED.msg;
        } else if (ResponseState.USER_EMAIL_NONEXISTENCE.state == state) {
            message = ResponseState.USER_EMAIL_NONEXISTENCE.msg;
        } else if (ResponseState.USER_PWD_ERROR.state == state) {
            message = ResponseState.USER_PWD_ERROR.msg;
        } else if (ResponseState.USER_MOBILE_REGISTERED.state == state) {
            message = ResponseState.USER_MOBILE_REGISTERED.msg;
        } else if (ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state == state) {
            message = ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg;
        } else if (ResponseState.VERIFICATION_CODE_ERROR.state == state) {
            message = ResponseState.VERIFICATION_CODE_ERROR.msg;
        } else if (ResponseState.CONTACTS_NOF_FOUND.state == state) {
            message = ResponseState.CONTACTS_NOF_FOUND.msg;
        } else if (ResponseState.CONTACTS_ADD_FAIL.state == state) {
            message = ResponseState.CONTACTS_ADD_FAIL.msg;
        } else if (ResponseState.CONTACTS_MAX_LIMIT.state == state) {
            message = ResponseState.CONTACTS_MAX_LIMIT.msg;
        } else if (ResponseState.CONTACTS_APPLY_FAIL.state == state) {
            message = ResponseState.CONTACTS_APPLY_FAIL.msg;
        } else if (ResponseState.CONTACTS_APPLYING.state == state) {
            message = ResponseState.CONTACTS_APPLYING.msg;
        } else if (ResponseState.CONTACTS_APPLY_EXPIRED.state == state) {

            message = ResponseState.CONTACTS_APPLY_EXPIRED.msg;
        } else if (ResponseState.GROUP_MEMBER_EXCEED_LIMIT.state == state) {
            message = ResponseState.GROUP_MEMBER_EXCEED_LIMIT.msg;
        } else if (ResponseState.GROUP_NUMBER_MAX_LIMIT.state == state){
            message = ResponseState.GROUP_NUMBER_MAX_LIMIT.msg;
        }else if  (ResponseState.GROUP_NO_PERMISSION.state == state) {
            message = ResponseState.GROUP_NO_PERMISSION.msg;
        } else if (ResponseState.GROUP_NOT_FOUND.state == state) {
            message = ResponseState.GROUP_NOT_FOUND.msg;
        } else if (ResponseState.GROUP_NAME_EXIST.state == state) {
            message = ResponseState.GROUP_NAME_EXIST.msg;
        } else if (ResponseState.GROUP_MEMBER_NUMBER_ILLEGAL.state == state) {
            message = ResponseState.GROUP_MEMBER_NUMBER_ILLEGAL.msg;
        }else if (ResponseState.GROUP_MEMBER_DELETED.state == state) {
            message = ResponseState.GROUP_MEMBER_DELETED.msg;
        }else if (ResponseState.GROUP_UNKNOWN.state == state) {
            message = ResponseState.GROUP_UNKNOWN.msg;
        } else if (ResponseState.FILE_ILLEGAL_TYPE.state == state) {
            message = ResponseState.FILE_ILLEGAL_TYPE.msg;
        } else if (ResponseState.FILE_SIZE_MAX_LIMIT.state == state) {
            message = ResponseState.FILE_SIZE_MAX_LIMIT.msg;
        } else if (ResponseState.FILE_NO_UPLOAD.state == state) {
            message = ResponseState.FILE_NO_UPLOAD.msg;
        } else if (ResponseState.CONFERENCE_UPDATE_TO_RALVEREL_ACCOUNT.state == state) {
            message = ResponseState.CONFERENCE_UPDATE_TO_RALVEREL_ACCOUNT.msg;
        } else if (ResponseState.CONFERENCE_SUBJECT_EMPTY.state == state) {
            message = ResponseState.CONFERENCE_SUBJECT_EMPTY.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_ILLEGAL.state == state) {
            message = ResponseState.CONFERENCE_MEMBER_ILLEGAL.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_MAX_LIMIT.state == state) {
            message = ResponseState.CONFERENCE_MEMBER_MAX_LIMIT.msg;
        } else if (ResponseState.CONFERENCE_PASSWORD_ERROR.state == state) {
            message = ResponseState.CONFERENCE_PASSWORD_ERROR.msg;
        } else if (ResponseState.CONFERENCE_NO_PERMISSION.state == state) {
            message = ResponseState.CONFERENCE_NO_PERMISSION.msg;
        } else if (ResponseState.CONFERENCE_START_TIME_ILLEGAL.state == state) {
            message = ResponseState.CONFERENCE_START_TIME_ILLEGAL.msg;
        } else if (ResponseState.CONFERENCE_HOW_LONG_ILLEGAL.state == state) {
            message = ResponseState.CONFERENCE_HOW_LONG_ILLEGAL.msg;
        } else if (ResponseState.CONFERENCE_NONEXISTENCE.state == state) {
            message = ResponseState.CONFERENCE_NONEXISTENCE.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_REPEAT.state == state) {
            message = ResponseState.CONFERENCE_MEMBER_REPEAT.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_MIN_LIMIT.state == state) {
            message = ResponseState.CONFERENCE_MEMBER_MIN_LIMIT.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_NO_INVITE.state == state) {
            message = ResponseState.CONFERENCE_MEMBER_NO_INVITE.msg;
        } else if (ResponseState.QRCODE_EXPIRES.state == state) {
            message = ResponseState.QRCODE_EXPIRES.msg;
        } else if (ResponseState.QRCODE_SCAND.state == state) {
            message = ResponseState.QRCODE_SCAND.msg;
        } else {
            // Reached by any code not tested above, for example OK's state or a new server code;
            // it gets the same text as an explicit UNKNOWN_ERROR.
            message = ResponseState.UNKNOWN_ERROR.msg;
        }

        return message;
    }

    /**
     * Not the LoginException that ApiResultFunc throws and ApiSubscriber checks. Inside this
     * package the simple name resolves to the top-level class, so this nested type is only reached
     * as ApiException.LoginException.
     */
    public static class LoginException extends RuntimeException {
        private int code;
        /**
         * Shadows the Throwable detail message. getMessage returns this field, so after setMessage
         * callers see the new text, while the value given to super stays unchanged.
         */
        private String message;

        public LoginException(int code, String message) {
            super(message);
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        /**
         * Code and message are not final; both can be changed after construction, even after the
         * exception has been thrown.
         */
        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
