/*
 * Maps one annotated field both ways: sqlType gives the column's declared type, get turns the
 * field's value into a string argument, and bind writes a cursor column back into the field. The
 * store uses the key binder's name and get to match rows by primary key.
 */
package cube.core;

import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Binds one @Column field to its table column. Values go to SQLite as strings (enums by name);
 * the column type converts them back.
 */
final class ColumnBinder {

    final String name;
    final boolean primaryKey;
    final boolean autoIncrement;
    private final Field field;

    ColumnBinder(Field field, Column column) {
        this.field = field;
        // Needed so that private fields can be read and written by reflection.
        this.field.setAccessible(true);
        // An empty annotation name falls back to the field name, so a field userId marked
        // @Column() maps to column userId.
        this.name = !column.name().isEmpty() ? column.name() : field.getName();
        this.primaryKey = column.primaryKey();
        this.autoIncrement = column.autoIncrement();
    }

    String sqlType() {
        Class<?> t = field.getType();
        // Only int, long and their boxed forms become INTEGER; every other type, enums included,
        // is declared TEXT.
        return t == int.class || t == long.class || t == Integer.class || t == Long.class ? "INTEGER" : "TEXT";
    }

    /**
     * A NULL column leaves the field as it is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bind(Object entity, Cursor cursor, int index) throws IllegalAccessException {
        if (cursor.isNull(index)) {
            return;
        }
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (t.isEnum()) {
            // The stored text must equal an enum constant's name, or Enum.valueOf throws
            // IllegalArgumentException.
            field.set(entity, Enum.valueOf((Class) t, cursor.getString(index)));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }

    String get(Object entity) {
        try {
            return toArg(field.get(entity));
        } catch (IllegalAccessException e) {
            // The checked access failure is rethrown unchecked as DatabaseException.
            throw new DatabaseException(e);
        }
    }

    static String toArg(Object value) {
        // null stays null; an enum gives its name, so RED gives "RED"; anything else goes through
        // String.valueOf, so 42 gives "42".
        return value == null ? null : value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
    }
}
