/*
 * Gives each table DAO a typed OrmLite Dao taken from the current user's database helper, chosen
 * once at construction.
 */
package com.garsavan.app.data.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.garsavan.app.data.database.DatabaseHelper;
import com.garsavan.app.session.AppSettings;

import java.sql.SQLException;

/**
 * 类描述：数据库下的公共dao类
 */
public abstract class BaseDao<T, ID> {

    protected DatabaseHelper mDatabaseHelper;
    protected Dao<T, ID> mDao;

    public BaseDao(Context context, Class<T> clazz) {
        try {
            // Reads the logged-in user's id at construction, so a DAO built before a user switch
            // keeps using the earlier user's database.
            mDatabaseHelper = DatabaseHelper.getHelper(context, AppSettings.getUserInfo().id);
            mDao = mDatabaseHelper.getDao(clazz);
        } catch (SQLException e) {
            // The SQLException is only printed, so mDao stays null and getDao() returns null.
            e.printStackTrace();
        }
    }

    protected Dao<T, ID> getDao() {
        return mDao;
    }
}
