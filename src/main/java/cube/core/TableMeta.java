/*
 * Reads a @Table class by reflection into a table name and a map of column binders keyed by column
 * name, then uses them to build the CREATE TABLE statement, to create instances through the
 * no-argument constructor and to turn an entity into ContentValues. The map keeps the order in
 * which getDeclaredFields returned the annotated fields, and that order becomes the column order
 * in the SQL.
 */
package cube.core;

import android.content.ContentValues;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Table name and column binders of a @Table class.
 */
public final class TableMeta<T> {

    private final Class<T> type;
    private final String name;
    private final LinkedHashMap<String, ColumnBinder> binders = new LinkedHashMap<>();
    /**
     * If several fields are marked primaryKey, the last one seen wins. It stays null when no field
     * is marked, and getPrimaryKey turns that into an error.
     */
    private ColumnBinder primaryKey;

    TableMeta(Class<T> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DatabaseException(type.getName() + " is not a @Table");
        }
        this.type = type;
        // An empty annotation name falls back to the simple class name, so @Table on class Note
        // gives the table Note.
        this.name = !table.name().isEmpty() ? table.name() : type.getSimpleName();
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                ColumnBinder binder = new ColumnBinder(field, column);
                // A second field with the same column name replaces the earlier binder but keeps
                // the earlier entry's position in the order.
                binders.put(binder.name, binder);
                if (binder.primaryKey) {
                    primaryKey = binder;
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public T newInstance() throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        // setAccessible allows a private no-argument constructor to be used. A class without such
        // a constructor throws NoSuchMethodException.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public HashMap<String, ColumnBinder> getBinders() {
        return binders;
    }

    ColumnBinder getPrimaryKey() {
        if (primaryKey == null) {
            throw new DatabaseException(name + " has no primary key");
        }
        return primaryKey;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (ColumnBinder binder : binders.values()) {
            sql.append(binder.name).append(' ').append(binder.sqlType())
                    .append(binder.primaryKey ? " PRIMARY KEY" : "").append(binder.autoIncrement ? " AUTOINCREMENT" : "").append(", ");
        }
        // Removes the ", " left after the last column, so "id ..., " ends as "id ..." before the
        // closing parenthesis.
        sql.setLength(sql.length() - 2);
        return sql.append(')').toString();
    }

    /**
     * The given columns of the entity, or all of them when none are given. An auto increment key of 0
     * is left out so that SQLite assigns it.
     */
    ContentValues toValues(Object entity, String... columns) {
        List<String> names = Arrays.asList(columns);
        ContentValues values = new ContentValues();
        for (ColumnBinder binder : binders.values()) {
            String value = binder.get(entity);
            // Names that match no binder are ignored. Get is called for every binder before this
            // filter is checked.
            if ((names.isEmpty() || names.contains(binder.name)) && !(binder.autoIncrement && "0".equals(value))) {
                values.put(binder.name, value);
            }
        }
        return values;
    }
}
