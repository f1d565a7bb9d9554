/*
 * Holds a timestamp and the strings plat, vendor and version, all of which toString prints.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 验证登录
 */

public class ValidLogin extends BaseModel {
    public long timestamp;
    public String plat;
    public String vendor;
    public String version;

    @Override
    public String toString() {
        return "ValidLogin{" +
                "timestamp=" + timestamp +
                ", plat='" + plat + '\'' +
                ", vendor='" + vendor + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
