package com.garsavan.app.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;
import com.ralverel.tools.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库升级工具：按实体类给已有的表添加或删除字段，保留原有数据
 */
public class DatabaseUtil {

    public enum OPERATION_TYPE {
        ADD, DELETE
    }

    /**
     * ADD：实体类里有、表里没有的字段用ALTER TABLE ADD COLUMN补上；
     * DELETE：表里有、实体类里没有的字段，按实体类重建表并拷回共有字段的数据
     */
    public static void upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource, Class<?> clazz, OPERATION_TYPE type) {
        try {
            TableInfo<?, ?> tableInfo = ((BaseDaoImpl<?, ?>) DaoManager.createDao(connectionSource, clazz)).getTableInfo();
            String table = tableInfo.getTableName();
            List<String> oldColumns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
            // No rows from table_info means the table does not exist yet, so there is nothing to
            // upgrade.
            if (oldColumns.isEmpty()) {
                return;
            }

            List<String> common = new ArrayList<>();
            db.beginTransaction();
            try {
                for (FieldType fieldType : tableInfo.getFieldTypes()) {
                    String column = fieldType.getColumnName();
                    if (oldColumns.contains(column)) {
                        // The names are backquoted here because they go straight into the INSERT
                        // ... SELECT column list when the table is rebuilt.
                        common.add("`" + column + "`");
                    } else if (type == OPERATION_TYPE.ADD) {
                        StringBuilder sb = new StringBuilder("ALTER TABLE `" + table + "` ADD COLUMN ");
                        List<String> unused = new ArrayList<>();
                        connectionSource.getDatabaseType().appendColumnArg(table, sb, fieldType, unused, unused, unused, unused);
                        db.execSQL(sb.toString());
                    }
                }
                // In DELETE mode, entity columns missing from the table are not added on their
                // own; they only appear through createTable. Example: a table with id,name,age and
                // an entity with id,name gives common = id,name; 2 < 3, so the table is renamed,
                // recreated from the entity, filled from the two shared columns, and the copy is
                // dropped.
                if (type == OPERATION_TYPE.DELETE && common.size() < oldColumns.size()) {
                    String temp = table + "_temp";
                    String columns = TextUtils.join(",", common);
                    db.execSQL("ALTER TABLE `" + table + "` RENAME TO `" + temp + "`");
                    TableUtils.createTable(connectionSource, clazz);
                    db.execSQL("INSERT INTO `" + table + "` (" + columns + ") SELECT " + columns + " FROM `" + temp + "`");
                    db.execSQL("DROP TABLE `" + temp + "`");
                }
                db.setTransactionSuccessful();
            } finally {
                // setTransactionSuccessful is reached only when no statement threw; otherwise
                // endTransaction rolls back every change made inside the transaction.
                db.endTransaction();
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller is never told the upgrade failed.
            Logger.log("升级数据表失败：" + clazz.getSimpleName());
            e.printStackTrace();
        }
    }
}
