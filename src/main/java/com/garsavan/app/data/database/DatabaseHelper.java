/*
 * Opens one SQLite database per user through OrmLite and hands out cached Dao objects for its
 * tables. getHelper keeps a static map from user id to helper, so all callers asking for the same
 * id share one helper. getDao keeps a second map per helper, from entity simple name to Dao. The
 * open-helper base calls onCreate on the first open and onUpgrade when the stored version is below
 * DATABASE_VERSION, and onUpgrade ends by calling onCreate.
 */
package com.garsavan.app.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbConference;
import com.garsavan.app.data.model.databasemodel.TbFile;
import com.garsavan.app.data.model.databasemodel.TbGroup;
import com.garsavan.app.data.model.databasemodel.TbMessage;
import com.garsavan.app.data.model.databasemodel.TbMessageRecent;
import com.garsavan.app.data.model.databasemodel.TbSchedule;
import com.garsavan.app.data.model.databasemodel.TbUser;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：数据库的封装版本，数据库工厂
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    //用户ID对应数据库单例模式
    private static Map<Long, DatabaseHelper> mDatabaseMap = new HashMap<>();

    //按实体类名缓存的Dao
    public Map<String, Dao> mDaoMap = new HashMap<>();

    /**
     * Private so that getHelper's map is the only way to get an instance, which keeps one helper
     * per database file.
     */
    private DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DatabaseConfig.DATABASE_VERSION);

        Logger.log("数据库名称：" + databaseName);
    }

    /**
     * 根据当前用户ID构建数据库
     */
    public static synchronized DatabaseHelper getHelper(Context context, long userId) {
        DatabaseHelper instance = mDatabaseMap.get(userId);
        if (instance == null) {
            // For example, user id 42 gives "ralverel_42.db". Nothing removes entries from this map,
            // so a helper stays cached for the life of the process.
            String databaseName = "ralverel_" + userId + ".db";
            // The application context is passed so the cached helper, which lives as long as the
            // process, does not hold on to a shorter-lived context.
            instance = new DatabaseHelper(context.getApplicationContext(), databaseName);
            mDatabaseMap.put(userId, instance);
        }

        return instance;
    }

    @Override
    public void close() {
        super.close();

        if (mDaoMap != null) {
            for (String daoKey : mDaoMap.keySet()) {
                Dao dao = mDaoMap.get(daoKey);
            }
        }
    }

    /**
     * 根据类名查询对应的数据库Dao 单例模式
     */
    @Override
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        // Entity classes need distinct simple names, because two classes sharing a simple name
        // would share one cache entry and get the same Dao.
        String key = clazz.getSimpleName();
        D dao = (D) mDaoMap.get(key);
        if (dao == null) {
            // On a miss the base class builds the Dao. The method is synchronized, so concurrent
            // first calls store only one Dao.
            dao = super.getDao(clazz);
            mDaoMap.put(key, dao);
        }

        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // create tables
            Logger.log("创建数据表start");
            // createTableIfNotExists leaves existing tables and their rows alone, which lets
            // onUpgrade reuse this method to add only the missing tables.
            TableUtils.createTableIfNotExists(connectionSource, TbUser.class);
            TableUtils.createTableIfNotExists(connectionSource, TbMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, TbMessageRecent.class);
            TableUtils.createTableIfNotExists(connectionSource, TbGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, TbConference.class);
            TableUtils.createTableIfNotExists(connectionSource, TbFile.class);
            TableUtils.createTableIfNotExists(connectionSource, TbSchedule.class);
            Logger.log("创建数据表end");
        } catch (SQLException e) {
            // A failure skips the remaining tables for this call and is only logged, so the caller
            // sees no exception.
            Logger.log("创建数据表失败");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.log("数据库旧版本号：" + oldVersion + " ### " + "数据库新版本号：" + newVersion);

        // Only an old version of 21 gets column changes. Any other old version falls to default
        // and relies on the onCreate call below.
        switch (oldVersion) {
            //从21升级：TbMessage表先添加字段，再删除字段
            case 21:
                DatabaseUtil.upgradeTable(database, connectionSource, TbMessage.class, DatabaseUtil.OPERATION_TYPE.ADD);
                DatabaseUtil.upgradeTable(database, connectionSource, TbMessage.class, DatabaseUtil.OPERATION_TYPE.DELETE);
                break;
            default:
                break;
        }

        // Runs after every upgrade path, so tables added to onCreate since the old version get
        // created while existing ones are left untouched.
        onCreate(database, connectionSource);
    }

}
