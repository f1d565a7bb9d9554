/*
 * Group operation kinds, each mapped to a fixed int code from 0 to 3.
 */
package com.garsavan.app.bean;

public enum GroupType {
    CREATE(0),//创建群组
    ADDMEMBER(1),//添加群员
    DELETEMEMBER(2),//删除群员
    DELETE(3);//解散群组

    public int type;

    GroupType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
