/*
 * Message delivery states with integer codes; parse maps stored codes back to constants, sending
 * unmatched values to Unknown.
 */
package com.garsavan.app.data.model;

/**
 * 消息状态
 */
public enum SXMessageStatus {
    Unknown(0),
    Created(1),
    Progress(2),
    Success(3),
    Failed(-1);

    private int status;

    SXMessageStatus(int status){
        this.status = status;
    }

    public int getStatus(){
        return status;
    }

    /**
     * For example parse(-1) returns Failed, while parse(4) matches nothing and yields Unknown,
     * whose code is 0.
     */
    public static SXMessageStatus parse(int status){
        for (SXMessageStatus messageStatus : SXMessageStatus.values()){
            if (messageStatus.status == status){
                return messageStatus;
            }
        }

        return Unknown;
    }
}
