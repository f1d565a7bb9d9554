/*
 * Holds the schema version passed to the per-user database helper.
 */
package com.garsavan.app.data.database;

/**
 * 类描述：数据库配置
 */
public class DatabaseConfig {

    public static final int DATABASE_VERSION = 22;//数据库升级需修改版本号

}
