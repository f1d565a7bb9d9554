/*
 * Turns Cursor rows into RowValues maps or entity objects, using the column binders of a
 * TableMeta.
 */
package cube.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class CursorUtils {

    /**
     * Reads only the row the cursor is currently on and does not move it. Every column is fetched
     * with getString and keyed by its column name.
     */
    public static RowValues readRow(Cursor cursor) {
        final RowValues values = new RowValues();
        int numColumns = cursor.getColumnCount();
        for (int i = 0; i < numColumns; ++i) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return values;
    }

    /**
     * Creates a blank entity through tableMeta and fills it by looking up each cursor column name
     * in the binder map. Columns with no binder are skipped, so the matching fields keep their
     * constructed values.
     */
    public static <T> T readEntity(TableMeta<T> tableMeta, Cursor cursor) throws Throwable {
        T entity = tableMeta.newInstance();
        HashMap<String, ColumnBinder> columns = tableMeta.getBinders();
        int numCols = cursor.getColumnCount();
        for (int i = 0; i < numCols; i++) {
            final String name = cursor.getColumnName(i);
            final ColumnBinder col = columns.get(name);
            if (col != null) {
                col.bind(entity, cursor, i);
            }
        }
        return entity;
    }

    /**
     * Reads every remaining row as an entity and closes the cursor.
     */
    static <T> List<T> readEntities(TableMeta<T> tableMeta, Cursor cursor) {
        try (Cursor c = cursor) {
            List<T> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(readEntity(tableMeta, c));
            }
            return list;
        } catch (Throwable t) {
            // Any Throwable from reading is rethrown unchecked, and an existing DatabaseException
            // passes through as is instead of being wrapped a second time.
            throw t instanceof DatabaseException ? (DatabaseException) t : new DatabaseException(t);
        }
    }
}
