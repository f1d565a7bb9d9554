/*
 * Plain holder for a platform license: app id, version, access token and expiry time.
 */
package com.garsavan.app.data.model;

public class License {
    /**
     * 平台appId
     */
    public String appid;
    /**
     * 版本
     */
    public String version;
    /**
     * 权限令牌
     */
    public String token;
    /**
     * 权限截至时间
     */
    public long expires;
}
