/*
 * Declares a SQLite-backed store that maps Java classes to tables: schema calls take a Class,
 * reads return a raw Cursor, RowValues rows or typed entities, and writes take either a Class with
 * a Condition or an entity object. Every operation reports failure through DatabaseException,
 * which is unchecked, so callers are not forced to catch it. DatabaseOptions holds the file
 * location, version, debug flag and three optional callbacks. The nested OpenListener,
 * UpgradeListener and TableListener interfaces are the types of those callbacks.
 */
package cube.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

public interface CubeDatabase extends Closeable {

    void createTable(Class<?> clazz) throws DatabaseException;

    void dropTable(Class<?> clazz) throws DatabaseException;

    void createIndex(Class<?> clazz, String columnName) throws DatabaseException;

    Cursor query(Query query) throws DatabaseException;
    int delete(Class<?> clazz, Condition condition) throws DatabaseException;

    int update(Class<?> clazz, Condition condition, Clause... clauses)
            throws DatabaseException;

    int count(Query query) throws DatabaseException;

    RowValues queryOne(Query query) throws DatabaseException;

    List<RowValues> queryList(Query query) throws DatabaseException;

    <T> QueryBuilder<T> queryBuilder(Class<T> clazz) throws DatabaseException;

    void deleteById(Class<?> clazz, Object id) throws DatabaseException;

    void remove(Object object) throws DatabaseException;

    void deleteEntity(Object object) throws DatabaseException;

    void deleteWhere(Query query) throws DatabaseException;

    <T> T findById(Class<T> clazz, Object id) throws DatabaseException;

    <T> T find(Class<T> clazz) throws DatabaseException;

    <T> List<T> findAll(Class<T> clazz) throws DatabaseException;

    void updateColumns(Object object, String... columns)
            throws DatabaseException;

    void replace(Object object) throws DatabaseException;

    void save(Object object) throws DatabaseException;

    void clearAll() throws DatabaseException;

    boolean contains(Object object) throws DatabaseException;

    DatabaseOptions getConfig();

    Cursor rawQuery(final String sql) throws DatabaseException;

    int execute(final String sql) throws DatabaseException;

    void executeScript(final String sql) throws DatabaseException;

    SQLiteDatabase getDatabase();

    <T> TableMeta<T> getTableMeta(Class<T> clazz) throws DatabaseException;

    /**
     * Overriding Closeable.close lets an instance be used in try-with-resources.
     */
    @Override
    void close() throws IOException;


    /**
     * Chainable settings holder: every setter except setContext returns this, so calls can be
     * strung together, and unset fields keep the defaults below.
     */
    public static class DatabaseOptions {

        private Context context;
        private File directory;
        /**
         * getName does not read this field, but equals, hashCode and toString do.
         */
        private String name = "cube.db";
        private int version = 2;
        private boolean debugEnabled = true;

        private OpenListener openListener;
        private UpgradeListener upgradeListener;
        private TableListener tableListener;

        public Context getContext() {
            return context;
        }

        public DatabaseOptions setVersion(final int version) {
            this.version = version;
            return this;
        }

        public DatabaseOptions setOpenListener(final OpenListener listener) {
            this.openListener = listener;
            return this;
        }

        public DatabaseOptions setUpgradeListener(final UpgradeListener listener) {
            this.upgradeListener = listener;
            return this;
        }

        public DatabaseOptions setTableListener(final TableListener listener) {
            this.tableListener = listener;
            return this;
        }

        public DatabaseOptions setDirectory(final File directory) {
            this.directory = directory;
            return this;
        }

        /**
         * A null or empty name is ignored and the previous value stays. An accepted name is also
         * written to CubeSettings, which is where getName reads it back.
         */
        public DatabaseOptions setName(final String name) {
            if (!TextUtils.isEmpty(name)) {
                this.name = name;
                CubeSettings.setDbName(this.name);
            }
            return this;
        }

        public DatabaseOptions setDebugEnabled(final boolean enabled) {
            this.debugEnabled = enabled;
            return this;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public File getDirectory() {
            return directory;
        }

        /**
         * Returns the value held by CubeSettings, which setName updates, rather than the local
         * name field.
         */
        public String getName() {
            return CubeSettings.getDbName();
        }

        public int getVersion() {
            return version;
        }

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        public OpenListener getOpenListener() {
            return openListener;
        }

        public UpgradeListener getUpgradeListener() {
            return upgradeListener;
        }

        public TableListener getTableListener() {
            return tableListener;
        }

        /**
         * Two options are equal when they share the local name field and the same directory, with
         * two null directories counting as equal. Version, debug flag and listeners are not
         * compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final DatabaseOptions that = (DatabaseOptions) o;

            return name.equals(that.name)
                    && (directory == null ? that.directory == null : directory
                    .equals(that.directory));
        }

        @Override
        public int hashCode() {
            // Mixes the same two fields that equals compares, using the usual 31 multiplier; a
            // null directory contributes 0.
            int result = name.hashCode();
            return 31 * result + (directory != null ? directory.hashCode() : 0);
        }

        @Override
        public String toString() {
            // String concatenation prints a null directory as "null", so the defaults render as
            // "null/cube.db".
            return directory + "/" + name;
        }
    }

    public static interface OpenListener {

        void onOpen(CubeDatabase db);
    }

    public static interface UpgradeListener {
        /**
         * Receives the old and new version numbers; DatabaseOptions defaults the version to 2.
         */
        void onUpgrade(CubeDatabase db, int oldVersion, int newVersion);
    }

    public static interface TableListener {

        /**
         * Receives the database and the TableMeta of the table being reported.
         */
        void onTableCreate(CubeDatabase db, TableMeta<?> table);
    }
}
