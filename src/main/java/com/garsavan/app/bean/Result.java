/*
 * Status code constants plus a holder that pairs an int state with a JSONObject payload.
 */
package com.garsavan.app.bean;

import org.json.JSONObject;

public class Result {

    /**
     * 4004: 群不存在
     * 4005: 群名已存在
     */

    public static int OK = 200;
    public static int GROUP_NOT_FOUND = 4004;
    public static int GROUP_NAME_EXIST = 4005;

    public int state;
    public JSONObject data;

}
