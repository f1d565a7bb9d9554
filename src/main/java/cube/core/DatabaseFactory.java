/*
 * Keeps one SQLiteStore per resolved file path in a static map, so every open with the same
 * directory and name returns the same store until it is closed. A store opens its SQLiteDatabase
 * in its constructor. getTableMeta registers each entity class the first time a method needs it
 * and creates the table if sqlite_master lacks it. The CubeDatabase calls then map onto
 * SQLiteDatabase query, replace, update and delete. Open and close both hold the DatabaseFactory
 * class lock, so one thread at a time changes the map.
 */
package cube.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens CubeDatabase instances over SQLite, one per database file. Tables are created from the
 * @Table classes on first use.
 */
public final class DatabaseFactory {

    /**
     * Keyed by the absolute file path, or by the bare name when no directory is given; guarded by
     * the class lock.
     */
    private static final HashMap<String, SQLiteStore> databases = new HashMap<>();

    public static CubeDatabase createDatabase(CubeDatabase.DatabaseOptions options) {
        return open(options);
    }

    public static CubeDatabase build(CubeDatabase.DatabaseOptions options) {
        return open(options);
    }

    static synchronized EntityStore open(CubeDatabase.DatabaseOptions options) {
        // Directory "/sdcard/app" and name "a.db" give "/sdcard/app/a.db". With no directory, the
        // bare name goes to SQLiteOpenHelper, which places it in the app's database folder.
        String path = options.getDirectory() != null
                ? new File(options.getDirectory(), options.getName()).getAbsolutePath() : options.getName();
        SQLiteStore database = databases.get(path);
        // A later call for a cached path gets the existing store, and its own options are not
        // used.
        if (database == null) {
            database = new SQLiteStore(options, path);
            databases.put(path, database);
        }
        return database;
    }

    private static final class SQLiteStore implements EntityStore {

        private static final String TAG = "CubeDatabase";

        private final DatabaseOptions options;
        private final String path;
        private final SQLiteOpenHelper helper;
        private final ConcurrentHashMap<Class<?>, TableMeta<?>> tables = new ConcurrentHashMap<>();
        /**
         * volatile so that the connection set in onConfigure or in the constructor is seen by
         * other threads that call the store.
         */
        private volatile SQLiteDatabase db;

        SQLiteStore(final DatabaseOptions options, String path) {
            this.options = options;
            this.path = path;
            this.helper = new SQLiteOpenHelper(options.getContext(), path, null, options.getVersion()) {
                @Override
                public void onConfigure(SQLiteDatabase database) {
                    // Set here, before onCreate or onUpgrade run, so an upgrade listener that
                    // calls back into this store already has a database to work on; the
                    // constructor assigns it again after opening.
                    db = database;
                }

                // Left empty because tables are made per class on first use, not at creation.
                @Override
                public void onCreate(SQLiteDatabase database) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                    if (options.getUpgradeListener() != null) {
                        options.getUpgradeListener().onUpgrade(SQLiteStore.this, oldVersion, newVersion);
                    }
                }
            };
            // Opening here runs onConfigure, then onCreate or onUpgrade if the version requires
            // it, all before the open listener below is told.
            this.db = helper.getWritableDatabase();
            if (options.getOpenListener() != null) {
                options.getOpenListener().onOpen(this);
            }
        }

        private void log(String sql) {
            if (options.isDebugEnabled()) {
                Logger.debug(TAG, sql);
            }
        }

        @Override
        public synchronized void createTable(Class<?> clazz) {
            TableMeta<?> meta = new TableMeta<>(clazz);
            // Looks the table up by name in sqlite_master, so an existing table is kept with its
            // rows and only registered; the table listener fires only when the table was just
            // created.
            boolean exists = DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
                    new String[]{meta.getName()}) > 0;
            if (!exists) {
                execute(meta.createSql());
                if (options.getTableListener() != null) {
                    options.getTableListener().onTableCreate(this, meta);
                }
            }
            tables.put(clazz, meta);
        }

        @Override
        public void dropTable(Class<?> clazz) {
            execute("DROP TABLE IF EXISTS " + getTableMeta(clazz).getName());
            // Dropping also forgets the class, so the next use through getTableMeta creates the
            // table again.
            tables.remove(clazz);
        }

        @Override
        public void createIndex(Class<?> clazz, String columnName) {
            String table = getTableMeta(clazz).getName();
            // The index name is the table and column joined by an underscore, so user and age give
            // user_age; IF NOT EXISTS makes repeated calls no-ops.
            execute("CREATE INDEX IF NOT EXISTS " + table + "_" + columnName + " ON " + table + " (" + columnName + ")");
        }

        @Override
        public Cursor query(Query query) {
            log("SELECT FROM " + query.table + " WHERE " + query.where.getWhere());
            return db.query(query.table, null, query.where.getWhere(), query.where.getArgs(), null, null,
                    query.orderBy, query.limit);
        }

        @Override
        public int delete(Class<?> clazz, Condition condition) {
            return db.delete(getTableMeta(clazz).getName(), condition.getWhere(), condition.getArgs());
        }

        @Override
        public int update(Class<?> clazz, Condition condition, Clause... clauses) {
            ContentValues values = new ContentValues();
            for (Clause clause : clauses) {
                // Values are stored as strings through toArg, enums by name, and a null value as
                // SQL NULL.
                values.put(clause.column, ColumnBinder.toArg(clause.value));
            }
            return db.update(getTableMeta(clazz).getName(), values, condition.getWhere(), condition.getArgs());
        }

        @Override
        public int count(Query query) {
            // A null where counts every row in the table.
            return (int) DatabaseUtils.queryNumEntries(db, query.table, query.where.getWhere(), query.where.getArgs());
        }

        @Override
        public RowValues queryOne(Query query) {
            try (Cursor cursor = query(query)) {
                // Only the first row is read, and an empty result gives null; in both cases the
                // cursor is closed on return.
                return cursor.moveToFirst() ? CursorUtils.readRow(cursor) : null;
            }
        }

        @Override
        public List<RowValues> queryList(Query query) {
            List<RowValues> list = new ArrayList<>();
            try (Cursor cursor = query(query)) {
                while (cursor.moveToNext()) {
                    list.add(CursorUtils.readRow(cursor));
                }
            }
            return list;
        }

        @Override
        public <T> QueryBuilder<T> queryBuilder(Class<T> clazz) {
            return new QueryBuilder<>(this, getTableMeta(clazz));
        }

        @Override
        public void deleteById(Class<?> clazz, Object id) {
            TableMeta<?> meta = getTableMeta(clazz);
            // The id goes through toArg, so an enum key matches by its name and a number by its
            // decimal text.
            db.delete(meta.getName(), meta.getPrimaryKey().name + " = ?", new String[]{ColumnBinder.toArg(id)});
        }

        @Override
        public void remove(Object object) {
            // Reads the object's primary key value and deletes the row that has it; the object
            // itself is not changed.
            deleteById(object.getClass(), getTableMeta(object.getClass()).getPrimaryKey().get(object));
        }

        @Override
        public void deleteEntity(Object object) {
            remove(object);
        }

        @Override
        public void deleteWhere(Query query) {
            db.delete(query.table, query.where.getWhere(), query.where.getArgs());
        }

        @Override
        public <T> T findById(Class<T> clazz, Object id) {
            // Comparing the key column with "=" under limit 1 yields at most one entity, or null
            // when no row matches.
            List<T> list = queryBuilder(clazz).where(getTableMeta(clazz).getPrimaryKey().name, "=", id).limit(1).list();
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public <T> T find(Class<T> clazz) {
            List<T> list = queryBuilder(clazz).limit(1).list();
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public <T> List<T> findAll(Class<T> clazz) {
            return queryBuilder(clazz).list();
        }

        @Override
        public void updateColumns(Object object, String... columns) {
            TableMeta<?> meta = getTableMeta(object.getClass());
            ColumnBinder key = meta.getPrimaryKey();
            // Only the named columns are written, to the row whose key equals the object's current
            // key value.
            db.update(meta.getName(), meta.toValues(object, columns), key.name + " = ?", new String[]{key.get(object)});
        }

        @Override
        public void replace(Object object) {
            TableMeta<?> meta = getTableMeta(object.getClass());
            // Inserts the row; on a key conflict the old row is deleted and the new one inserted,
            // and other failures throw.
            db.replaceOrThrow(meta.getName(), null, meta.toValues(object));
        }

        @Override
        public void save(Object object) {
            replace(object);
        }

        @Override
        public void clearAll() {
            // Lists user tables and leaves out SQLite's own tables and android_metadata; the rows
            // are deleted but the tables stay.
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
                while (cursor.moveToNext()) {
                    db.delete(cursor.getString(0), null, null);
                }
            }
        }

        @Override
        public boolean contains(Object object) {
            TableMeta<?> meta = getTableMeta(object.getClass());
            ColumnBinder key = meta.getPrimaryKey();
            return DatabaseUtils.queryNumEntries(db, meta.getName(), key.name + " = ?", new String[]{key.get(object)}) > 0;
        }

        @Override
        public DatabaseOptions getConfig() {
            return options;
        }

        @Override
        public Cursor rawQuery(String sql) {
            log(sql);
            return db.rawQuery(sql, null);
        }

        @Override
        public int execute(String sql) {
            log(sql);
            try (SQLiteStatement statement = db.compileStatement(sql)) {
                // Returns the number of rows changed for UPDATE and DELETE statements.
                return statement.executeUpdateDelete();
            }
        }

        @Override
        public void executeScript(String sql) {
            db.beginTransaction();
            try {
                // The script is split at each semicolon and blank pieces are skipped. All
                // statements run in one transaction, so one that throws leaves none of them
                // applied.
                for (String statement : sql.split(";")) {
                    if (!statement.trim().isEmpty()) {
                        execute(statement);
                    }
                }
                // Only this mark commits; reaching finally without it rolls the transaction back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public SQLiteDatabase getDatabase() {
            return db;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> TableMeta<T> getTableMeta(Class<T> clazz) {
            // The first use of a class creates or registers its table, so callers need not call
            // createTable themselves.
            if (!tables.containsKey(clazz)) {
                createTable(clazz);
            }
            return (TableMeta<T>) tables.get(clazz);
        }

        @Override
        public void close() {
            // Uses the same lock as the static synchronized open, so removal cannot interleave
            // with a lookup; a later open for this path builds a new store.
            synchronized (DatabaseFactory.class) {
                databases.remove(path);
            }
            helper.close();
        }
    }
}
