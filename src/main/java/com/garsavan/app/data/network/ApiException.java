/*
 * Runtime exception for failed API calls, whose message is the display text for a server status
 * code. The int constructor looks the code up in ResponseState through a chain of comparisons,
 * then delegates to the String constructor. Callers holding only a code and callers holding ready
 * text therefore end up with the same kind of exception. A nested LoginException carries its own
 * code and message, and both can be changed after creation.
 */
package com.garsavan.app.data.network;

import com.garsavan.app.data.model.ResponseState;

public class ApiException extends RuntimeException {

    public ApiException(int code) {
        // The lookup is a static helper because a this(...) call must come first in a constructor
        // and cannot use instance state.
        this(getApiExceptionMessage(code));
    }

    public ApiException(String message) {
        super(message);
    }

    //返回错误提示
    private static String getApiExceptionMessage(int code) {
        // Codes are compared one by one in a fixed order, and the first match wins. If two entries
        // shared a state value, the earlier entry's message would be returned. Example: a code
        // equal to SERVER_ERROR.state fails the first four checks and returns SERVER_ERROR.msg.
        if (ResponseState.UNKNOWN_ERROR.state == code) {
            return ResponseState.UNKNOWN_ERROR.msg;
        } else if (ResponseState.ILLEGAL_TOKEN.state == code) {
            return ResponseState.ILLEGAL_TOKEN.msg;
        } else if (ResponseState.EXPIRED_TOKEN.state == code) {
            return ResponseState.EXPIRED_TOKEN.msg;
        } else if (ResponseState.UNAUTHORIZED.state == code) {
            return ResponseState.UNAUTHORIZED.msg;
        } else if (ResponseState.SERVER_ERROR.state == code) {
            return ResponseState.SERVER_ERROR.msg;
        }

        else if (ResponseState.USER_NAME_EXISTED.state == code) {
            // Account and registration states: user name, email, account length and existence,
            // password mismatch, expired links, mobile registration and verification codes.
            return ResponseState.USER_NAME_EXISTED.msg;
        }else if (ResponseState.USER_EMAIL_EXISTED1.state == code) {
            return ResponseState.USER_EMAIL_EXISTED1.msg;
        }else if (ResponseState.USER_NOT_EXISTED.state == code) {
            return ResponseState.USER_NOT_EXISTED.msg;
        }else if (ResponseState.USER_ACCOUNT_LENGTH_ILLEGAL.state == code) {
            return ResponseState.USER_ACCOUNT_LENGTH_ILLEGAL.msg;
        }else if (ResponseState.USER_ACCOUNT_EXISTED.state == code) {
            return ResponseState.USER_ACCOUNT_EXISTED.msg;
        }else if (ResponseState.USER_ACCOUNT_NOT_EXISTED.state == code) {
            return ResponseState.USER_ACCOUNT_NOT_EXISTED.msg;
        }else if (ResponseState.USER_EMAIL_EXISTED.state == code) {
            return ResponseState.USER_EMAIL_EXISTED.msg;
        }else if (ResponseState.USER_ACCOUNT_PASSWORD_UNMATCH.state == code) {
            return ResponseState.USER_ACCOUNT_PASSWORD_UNMATCH.msg;
        }else if (ResponseState.USER_LINK_EXPIRED.state == code) {
            return ResponseState.USER_LINK_EXPIRED.msg;
        } else if (ResponseState.USER_EMAIL_NONEXISTENCE.state == code) {
            return ResponseState.USER_EMAIL_NONEXISTENCE.msg;
        } else if (ResponseState.USER_PWD_ERROR.state == code) {
            return ResponseState.USER_PWD_ERROR.msg;
        } else if (ResponseState.USER_MOBILE_REGISTERED.state == code) {
            return ResponseState.USER_MOBILE_REGISTERED.msg;
        } else if (ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.state == code) {
            return ResponseState.USER_SEND_VERIFICATION_CODE_TOO_FREQUENTLY.msg;
        } else if (ResponseState.VERIFICATION_CODE_ERROR.state == code) {
            return ResponseState.VERIFICATION_CODE_ERROR.msg;
        }

        else if (ResponseState.CONTACTS_NOF_FOUND.state == code) {
            // Contact states: lookup, adding, the contact limit and the progress of a contact
            // application.
            return ResponseState.CONTACTS_NOF_FOUND.msg;
        } else if (ResponseState.CONTACTS_ADD_FAIL.state == code) {
            return ResponseState.CONTACTS_ADD_FAIL.msg;
        } else if (ResponseState.CONTACTS_MAX_LIMIT.state == code) {
            return ResponseState.CONTACTS_MAX_LIMIT.msg;
        } else if (ResponseState.CONTACTS_APPLY_FAIL.state == code) {
            return ResponseState.CONTACTS_APPLY_FAIL.msg;
        } else if (ResponseState.CONTACTS_APPLYING.state == code) {
            return ResponseState.CONTACTS_APPLYING.msg;
        } else if (ResponseState.CONTACTS_APPLY_EXPIRED.state == code) {
            return ResponseState.CONTACTS_APPLY_EXPIRED.msg;
        }


        //群组
        else if (ResponseState.GROUP_MEMBER_EXCEED_LIMIT.state == code) {
            // Group states: member and group count limits, permission, lookup, duplicate names,
            // member count and deleted members.
            return ResponseState.GROUP_MEMBER_EXCEED_LIMIT.msg;
        } else if (ResponseState.GROUP_NUMBER_MAX_LIMIT.state == code) {
            return ResponseState.GROUP_NUMBER_MAX_LIMIT.msg;
        } else if (ResponseState.GROUP_NO_PERMISSION.state == code) {
            return ResponseState.GROUP_NO_PERMISSION.msg;
        } else if (ResponseState.GROUP_NOT_FOUND.state == code) {
            return ResponseState.GROUP_NOT_FOUND.msg;
        } else if (ResponseState.GROUP_NAME_EXIST.state == code) {
            return ResponseState.GROUP_NAME_EXIST.msg;
        } else if (ResponseState.GROUP_MEMBER_NUMBER_ILLEGAL.state == code) {
            return ResponseState.GROUP_MEMBER_NUMBER_ILLEGAL.msg;
        } else if (ResponseState.GROUP_MEMBER_DELETED.state == code) {
            return ResponseState.GROUP_MEMBER_DELETED.msg;
        } else if (ResponseState.GROUP_UNKNOWN.state == code) {
            return ResponseState.GROUP_UNKNOWN.msg;
        } else if (ResponseState.FILE_ILLEGAL_TYPE.state == code) {
            return ResponseState.FILE_ILLEGAL_TYPE.msg;
        } else if (ResponseState.FILE_SIZE_MAX_LIMIT.state == code) {
            return ResponseState.FILE_SIZE_MAX_LIMIT.msg;
        } else if (ResponseState.FILE_NO_UPLOAD.state == code) {
            return ResponseState.FILE_NO_UPLOAD.msg;
        }

        //会议
        else if (ResponseState.CONFERENCE_UPDATE_TO_RALVEREL_ACCOUNT.state == code) {
            // Conference states: account upgrade, subject, member rules and limits, password,
            // permission, start time, duration and existence.
            return ResponseState.CONFERENCE_UPDATE_TO_RALVEREL_ACCOUNT.msg;
        } else if (ResponseState.CONFERENCE_SUBJECT_EMPTY.state == code) {
            return ResponseState.CONFERENCE_SUBJECT_EMPTY.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_ILLEGAL.state == code) {
            return ResponseState.CONFERENCE_MEMBER_ILLEGAL.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_MAX_LIMIT.state == code) {
            return ResponseState.CONFERENCE_MEMBER_MAX_LIMIT.msg;
        } else if (ResponseState.CONFERENCE_PASSWORD_ERROR.state == code) {
            return ResponseState.CONFERENCE_PASSWORD_ERROR.msg;
        } else if (ResponseState.CONFERENCE_NO_PERMISSION.state == code) {
            return ResponseState.CONFERENCE_NO_PERMISSION.msg;
        } else if (ResponseState.CONFERENCE_START_TIME_ILLEGAL.state == code) {
            return ResponseState.CONFERENCE_START_TIME_ILLEGAL.msg;
        } else if (ResponseState.CONFERENCE_HOW_LONG_ILLEGAL.state == code) {
            return ResponseState.CONFERENCE_HOW_LONG_ILLEGAL.msg;
        } else if (ResponseState.CONFERENCE_NONEXISTENCE.state == code) {
            return ResponseState.CONFERENCE_NONEXISTENCE.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_REPEAT.state == code) {
            return ResponseState.CONFERENCE_MEMBER_REPEAT.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_MIN_LIMIT.state == code) {
            return ResponseState.CONFERENCE_MEMBER_MIN_LIMIT.msg;
        } else if (ResponseState.CONFERENCE_MEMBER_NO_INVITE.state == code) {
            return ResponseState.CONFERENCE_MEMBER_NO_INVITE.msg;
        }
        //二维码
        else if (ResponseState.QRCODE_EXPIRES.state == code) {
            // QR code states: an expired code and a code already scanned.
            return ResponseState.QRCODE_EXPIRES.msg;
        } else if (ResponseState.QRCODE_SCAND.state == code) {
            return ResponseState.QRCODE_SCAND.msg;
        }

        // Any code not matched above falls back to the UNKNOWN_ERROR text. This includes the OK
        // state, which the chain never checks.
        return ResponseState.UNKNOWN_ERROR.msg;
    }

    /**
     * Not a subclass of ApiException, so a catch for ApiException does not catch it. It keeps the
     * numeric code alongside the text.
     */
    public static class LoginException extends RuntimeException{
        private int code;
        /**
         * Shadows the message held by RuntimeException. getMessage reads this field, so after
         * setMessage the reported message changes while the superclass copy keeps the constructor
         * value.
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
         * Both setters mutate the exception in place, so any holder of the same instance sees the
         * new code or message.
         */
        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
