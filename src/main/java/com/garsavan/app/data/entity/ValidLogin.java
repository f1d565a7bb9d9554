/*
 * Records a timestamp with plat, vendor and version strings; toString prints the timestamp
 * unquoted and wraps each string in single quotes, printing 'null' for unset ones.
 */
package com.garsavan.app.data.entity;

import com.garsavan.app.base.BaseEntity;

public class ValidLogin extends BaseEntity {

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
